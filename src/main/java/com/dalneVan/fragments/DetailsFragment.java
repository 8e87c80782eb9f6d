/*
 * Reads the word from the static Utils.wordForDetails when its view is made, so the caller must
 * set that first. The favourite box shows the pending state: the stored flag, overridden by
 * MainActivity's marked and removed lists, which hold the word id as a string. Toggling changes
 * only those lists and never the Realm object. Speech goes through MainActivity, which reports
 * back on a ResultReceiver.
 */
package com.dalneVan.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalneVan.KozaApplication;
import com.dalneVan.R;
import com.dalneVan.activities.MainActivity;
import com.dalneVan.db.helpers.DBHelper;
import com.dalneVan.db.models.Word;
import com.dalneVan.helpers.Utils;

/**
 * The word in Utils.wordForDetails: its meaning and pronunciation, speech, and the favourite toggle,
 * whose changes wait in MainActivity's lists until MainActivity stops. Opening it records the word
 * in the history.
 */
public class DetailsFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
    private Word word;
    private Button btnSpeak;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_details, container, false);
        // Read each time the view is built, so it must still be set on every rebuild.
        word = Utils.wordForDetails;
        TextView txtWord = (TextView) view.findViewById(R.id.txtDetailsWord);
        TextView txtMeaning = (TextView) view.findViewById(R.id.txtDetailsMeaning);
        txtWord.setTypeface(KozaApplication.getAvenirMediumTypeFace());
        txtWord.setText(word.getWord());
        txtMeaning.setTypeface(KozaApplication.getNativeTypeFace());
        txtMeaning.setText(Utils.getGharnuEncryptedIfRequired(word.getMeaning()));
        ((TextView) view.findViewById(R.id.txtDetailsPronunciation)).setText(word.getPronunciation());
        btnSpeak = (Button) view.findViewById(R.id.btnSpeak);
        btnSpeak.setOnClickListener(this);
        CheckBox cbFavorite = (CheckBox) view.findViewById(R.id.cbFavorite);
        String id = String.valueOf(word.getId());
        // Checked if marked in this session, or if stored as a favourite and not removed in this
        // session. For example, a stored favourite whose id is in favoriteRemovedList shows
        // unchecked.
        cbFavorite.setChecked(MainActivity.favoriteMarkedList.contains(id)
                || (word.isFavorite() && !MainActivity.favoriteRemovedList.contains(id)));
        // The listener is attached after setChecked, so the initial state is not recorded as a
        // change.
        cbFavorite.setOnCheckedChangeListener(this);
        // The history entry is written each time the view is built, including when the view is
        // rebuilt.
        DBHelper.getInstance(getActivity()).saveInHistory(word.getWord());
        return view;
    }

    @Override
    public void onClick(View view)
    {
        // Speak is disabled until the word has been spoken.
        btnSpeak.setEnabled(false);
        ((MainActivity) getActivity()).wordToSpeek(word.getWord(), new ResultReceiver(new Handler())
        {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData)
            {
                // Re-enabled whatever result code MainActivity sends.
                btnSpeak.setEnabled(true);
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
    {
        String id = String.valueOf(word.getId());
        // Clearing both lists first keeps the id in at most one of them.
        MainActivity.favoriteMarkedList.remove(id);
        MainActivity.favoriteRemovedList.remove(id);
        // Only a difference from the stored flag is recorded. For example, unchecking a stored
        // favourite adds its id to favoriteRemovedList, and checking it again leaves the id in
        // neither list.
        if (isChecked != word.isFavorite())
        {
            (isChecked ? MainActivity.favoriteMarkedList : MainActivity.favoriteRemovedList).add(id);
        }
    }
}
