/*
 * Queries the History class from the Parse local datastore in the background. When the query
 * returns, each entry becomes a row map keyed by DBHelper's word and meaning column names, shown
 * in a two-line SimpleAdapter. The rows list backs both the adapter and the tap handler, which
 * looks up the tapped word in Realm by name and opens the first match's details.
 */
package com.dalneVan.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dalneVan.activities.MainActivity;
import com.dalneVan.db.helpers.DBHelper;
import com.dalneVan.db.models.Word;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The words recorded by DBHelper.saveInHistory in the Parse local datastore, with their meanings;
 * a tap opens the word's details.
 */
public class HistoryFragment extends ListFragment
{
    /**
     * Filled only in the query callback, so a tap's position matches the adapter's.
     */
    private final List<Map<String, String>> rows = new ArrayList<>();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        ParseQuery<ParseObject> query = ParseQuery.getQuery("History");
        query.fromLocalDatastore();
        query.findInBackground(new FindCallback<ParseObject>()
        {
            @Override
            public void done(List<ParseObject> history, ParseException e)
            {
                // On a query error, or once the fragment has no activity, no adapter is set and
                // the list shows nothing.
                if (e != null || getActivity() == null)
                {
                    return;
                }
                for (ParseObject entry : history)
                {
                    Map<String, String> row = new HashMap<>();
                    row.put(DBHelper.COLUMN_NAME_WORD, entry.getString("word"));
                    row.put(DBHelper.COLUMN_NAME_MEANING, entry.getString("meaning"));
                    rows.add(row);
                }
                // The word goes into text1 and the meaning into text2, following the order of the
                // from and to arrays.
                setListAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                        new String[]{DBHelper.COLUMN_NAME_WORD, DBHelper.COLUMN_NAME_MEANING},
                        new int[]{android.R.id.text1, android.R.id.text2}));
            }
        });
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id)
    {
        HashMap<String, Object> where = new HashMap<>();
        where.put(DBHelper.COLUMN_NAME_WORD, rows.get(position).get(DBHelper.COLUMN_NAME_WORD));
        List<Word> words = DBHelper.getInstance(getActivity()).getDataFromDatabase(where, null, false, true);
        // A history word that is no longer in the dictionary finds no match, and the tap does
        // nothing.
        if (!words.isEmpty())
        {
            ((MainActivity) getActivity()).displayDetailsFragment(words.get(0));
        }
    }
}
