/*
 * Wraps a RealmResults of words and reads from it directly for each count and row.
 * updateRealmResults swaps in a new result set and refreshes the list. Rows use the system
 * two-line layout, and fonts are set once when a row view is first inflated. The activity must be
 * a MainActivity, because a row tap casts it to open the word's details.
 */
package com.dalneVan.helpers.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalneVan.KozaApplication;
import com.dalneVan.SearchQueryListener;
import com.dalneVan.activities.MainActivity;
import com.dalneVan.db.models.Word;
import com.dalneVan.helpers.Utils;

import io.realm.RealmResults;

/**
 * One row a word: the word and, when showMeaning is set, its decoded meaning. A tap opens the
 * word's details.
 */
public class DictionaryAdapter extends BaseAdapter
{
    private final Activity activity;
    private RealmResults<Word> words;
    private final boolean showMeaning;

    public DictionaryAdapter(Activity activity, RealmResults<Word> words, boolean showMeaning, SearchQueryListener searchQueryListener)
    {
        this.activity = activity;
        this.words = words;
        this.showMeaning = showMeaning;
    }

    public void updateRealmResults(RealmResults<Word> words)
    {
        // Replaces the results, and notifyDataSetChanged makes the list request its rows again
        // from the new set.
        this.words = words;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return words.size();
    }

    @Override
    public Word getItem(int position)
    {
        return words.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The word's primary key is used as the row id.
        return words.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Fonts are applied only to newly inflated views; recycled views already have them.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_2, parent, false);
            ((TextView) convertView.findViewById(android.R.id.text1)).setTypeface(KozaApplication.getAvenirMediumTypeFace());
            ((TextView) convertView.findViewById(android.R.id.text2)).setTypeface(KozaApplication.getNativeTypeFace());
        }
        final Word word = getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(word.getWord());
        TextView txtMeaning = (TextView) convertView.findViewById(android.R.id.text2);
        // When meanings are off, text2 is emptied and set to GONE, so the row shows only the word.
        txtMeaning.setText(showMeaning ? Utils.getGharnuEncryptedIfRequired(word.getMeaning()) : "");
        txtMeaning.setVisibility(showMeaning ? View.VISIBLE : View.GONE);
        // The listener is replaced on every bind, so a recycled row opens the word it now shows.
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ((MainActivity) activity).displayDetailsFragment(word);
            }
        });
        return convertView;
    }
}
