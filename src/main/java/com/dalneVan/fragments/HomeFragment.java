/*
 * Runs the home screen of the dictionary. It shows a header with today's date and the word of the
 * day, and lists the search results that MainActivity delivers through the SearchQueryListener
 * callbacks. The word of the day is cached in Prefs under the date it was saved. A cache from
 * today is shown directly; otherwise it is fetched in the background, stored by updateView, and
 * shown by calling getWordOfTheDay again. onResult also fills the list, switches the header
 * between its word-of-day and search states, and moves history from a legacy database file into
 * the current database once. isActive, toggled in onResume and onPause, decides whether a late
 * fetch result is used.
 */
package com.dalneVan.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalneVan.KozaApplication;
import com.dalneVan.R;
import com.dalneVan.SearchQueryListener;
import com.dalneVan.activities.MainActivity;
import com.dalneVan.db.helpers.DBHelper;
import com.dalneVan.db.helpers.LegacyDatabaseHelper;
import com.dalneVan.db.models.Word;
import com.dalneVan.helpers.Utils;
import com.dalneVan.helpers.adapters.DictionaryAdapter;
import com.dalneVan.helpers.models.Gujarati;
import com.dalneVan.helpers.models.WordOfTheDay;
import com.nirhart.parallaxscroll.views.ParallaxListView;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.pixplicity.easyprefs.library.Prefs;

import io.realm.RealmResults;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class HomeFragment extends Fragment implements View.OnClickListener, SearchQueryListener {

    /**
     * Parallax header holding the date, the word of the day and the clear-search and speak hints;
     * inflated in init and handed to the list rather than to a parent layout.
     */
    private View headerView = null;

    private LinearLayout llWordOfDayContainer;
    private TextView txtDay, txtWordOfTheDayEnglish, txtWordOfTheDayTargetLanguage,
            txtNoResult, txtSpeakAfterBeep, txtClearSearch;
    private Button btnSearchOnWeb;
    private RelativeLayout rlNoResult;
    private ParallaxListView lvWords;
    private DictionaryAdapter dictionaryAdapter = null;
    /**
     * True only between onResume and onPause; the word-of-day callback drops its result while this
     * is false.
     */
    private boolean isActive = false;

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * The cast means this fragment can only be hosted by MainActivity, which then sends search
     * results and mic events here.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((MainActivity) getActivity()).setSearchQueryListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // init must run first, because setListeners and getWordOfTheDay both use the views it
        // looks up.
        init(view);
        setListeners();
        getWordOfTheDay();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // After the listener is re-registered, the activity's current query is run again so the
        // list is filled as soon as the view exists; the results come back through onResult.
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.title_home));
        // Taken again here: a Home replaced by a new one drops the listener in onDetach after this one's onAttach.
        ((MainActivity) getActivity()).setSearchQueryListener(this);
        ((MainActivity) getActivity()).getSearchResultsFromDatabase(((MainActivity) getActivity()).getSearchQuery());
    }

    private void init(View view) {
        lvWords = (ParallaxListView) view.findViewById(R.id.lvWords);
        // Inflated with a null root so the header is not attached to any parent;
        // addParallaxedHeaderView places it in the list.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_parallax_layout, null, false);

        lvWords.addParallaxedHeaderView(headerView);

        txtSpeakAfterBeep = (TextView) headerView.findViewById(R.id.txtSpeakAfterBeep);
        txtClearSearch = (TextView) headerView.findViewById(R.id.txtClearSearch);
        txtWordOfTheDayEnglish = (TextView) headerView.findViewById(R.id.txtWordOfTheDayEnglish);
        txtWordOfTheDayTargetLanguage = (TextView) headerView.findViewById(R.id.txtWordOfTheDayTargetLanguage);
        txtDay = (TextView) headerView.findViewById(R.id.txtDay);
        // The no-result text, the no-result panel and the web-search button belong to the fragment
        // layout, not to the header.
        txtNoResult = (TextView) view.findViewById(R.id.txtNoResult);
        txtSpeakAfterBeep.setTypeface(KozaApplication.getAvenirMediumTypeFace());
        txtClearSearch.setTypeface(KozaApplication.getAvenirMediumTypeFace());
        txtWordOfTheDayEnglish.setTypeface(KozaApplication.getAvenirMediumTypeFace());
        txtWordOfTheDayTargetLanguage.setTypeface(KozaApplication.getNativeTypeFace());
        llWordOfDayContainer = (LinearLayout) headerView.findViewById(R.id.llWordOfDayContainer);

        rlNoResult = (RelativeLayout) view.findViewById(R.id.rlNoResult);
        btnSearchOnWeb = (Button) view.findViewById(R.id.btnSearchOnWeb);
        Calendar calendar = Calendar.getInstance();
        // Shows the plain date at first; getWordOfTheDay replaces it with the "WORD OF THE DAY - "
        // form once a word for today is available.
        txtDay.setText(Utils.DATE_FORMAT_WITH_DAY_OF_WEEK.format(calendar.getTime()).toUpperCase());

        lvWords.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Hide the soft keyboard while the list is scrolled
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                View currentFocus = getActivity().getCurrentFocus();
                if (currentFocus != null) {
                    // The window token comes from the focused view, so nothing is hidden when no
                    // view has focus.
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
    }

    private void setListeners() {
        txtClearSearch.setOnClickListener(this);
        btnSearchOnWeb.setOnClickListener(this);
    }

    /**
     * KEY_INTENT_WORD_FOR_THE_DAY holds the date on which the cache was written, in
     * SIMPLE_DATE_FORMAT. If that date is today, the cached word and meaning are shown and no
     * fetch happens. A missing key or an older date falls through to the background fetch.
     */
    private void getWordOfTheDay() {

        String wordForTheDay = Prefs.getString(Utils.KEY_INTENT_WORD_FOR_THE_DAY, null);
        if (wordForTheDay != null) {
            Calendar currentCalender = Calendar.getInstance();
            String currentDate = Utils.SIMPLE_DATE_FORMAT.format(currentCalender.getTime());
            if (currentDate.equalsIgnoreCase(wordForTheDay)) {
                String wordOfTheDay = Prefs.getString(Utils.KEY_INTENT_WORD_OF_THE_DAY, null);
                String wordMeaning = Prefs.getString(Utils.KEY_INTENT_WORD_FOR_THE_DAY_MEANING, null);
                txtWordOfTheDayEnglish.setText(wordOfTheDay);
                // updateView stored the meaning after one pass through Html.fromHtml; it is parsed
                // as HTML again here before display.
                Spanned meaning = Html.fromHtml(wordMeaning);
                txtWordOfTheDayTargetLanguage.setText(meaning);
                txtDay.setText("WORD OF THE DAY - " + Utils.DATE_FORMAT_WITH_DAY_OF_WEEK.format(currentCalender.getTime()).toUpperCase());
                return;
            }
        }
        FindCallback<WordOfTheDay> wordOfTheDayGetCallback = new FindCallback<WordOfTheDay>() {
            @Override
            public void done(List<WordOfTheDay> wordOfTheDay, ParseException e) {
                // The fetch can finish after the fragment is paused; its result is then ignored,
                // and the next fetch happens only when getWordOfTheDay runs again.
                if (!isActive)
                    return;
                if (e != null) {
                    // something went wrong
                    Toast toast = Toast.makeText(HomeFragment.this.getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    // Skips the update while the host activity is finishing.
                    if (!HomeFragment.this.getActivity().isFinishing()) {
                        updateView(wordOfTheDay);
                    }
                }
            }
        };
        // Asynchronous; the header keeps the plain date until the callback calls updateView.
        WordOfTheDay.findInBackground(wordOfTheDayGetCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        isActive = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isActive = false;
    }

    @Override
    public void onClick(View view) {

        // Only txtClearSearch and btnSearchOnWeb are registered in setListeners, so the else
        // branch handles the clear-search link.
        if (view.getId() == R.id.btnSearchOnWeb) {
            // send new word to server
            String word = ((MainActivity) getActivity()).getSearchQuery();
            // The word is the activity's current query, sent through sendNewWordToServer before
            // the confirmation toast.
            sendNewWordToServer(word);
            Toast.makeText(getActivity(), getResources().getString(R.string.request_submitted_message, word), Toast.LENGTH_LONG).show();
            // The button is hidden after one submission; nothing in this class shows it again.
            btnSearchOnWeb.setVisibility(View.GONE);
        } else {
            ((MainActivity) getActivity()).getSearchResultsFromDatabase("");
            ((MainActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.title_home));
            ((MainActivity) getActivity()).clearSearchBox();
            // The empty query requested above makes onResult run again, and it resets the header
            // as well; setting the header here updates it without waiting.
            txtClearSearch.setVisibility(View.GONE);
            txtSpeakAfterBeep.setVisibility(View.GONE);
            llWordOfDayContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Calls a Parse Cloud function without waiting for it, passing the word under the
     * Gujarati.newWord key; a failure is only logged and the user has already seen the
     * confirmation toast.
     */
    private void sendNewWordToServer(String word) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(Gujarati.newWord, word);
        ParseCloud.callFunctionInBackground(Gujarati.customFunction, params, new FunctionCallback<String>() {
            @Override
            public void done(String newWord, ParseException exception) {
                if (exception != null) {
                    // something went wrong
                    Log.e("Parse", "trending word failed.");
                }
            }
        });
    }

    /**
     * Ignores a null list and only logs an empty one. Otherwise it stores the first entry's word,
     * its meaning with HTML removed, its image URL, and today's date. The following
     * getWordOfTheDay call then finds today's date and renders from Prefs without fetching again.
     */
    private void updateView(List<WordOfTheDay> wordOfTheDay) {
        if (wordOfTheDay == null)
            return;

        if (wordOfTheDay.size() == 0)
            Log.e(Utils.TAG, "WOTD List is blank!");
        else {
            Prefs.putString(Utils.KEY_INTENT_WORD_OF_THE_DAY, wordOfTheDay.get(0).getWord());
            Prefs.putString(Utils.KEY_INTENT_WORD_FOR_THE_DAY_MEANING, Html.fromHtml(wordOfTheDay.get(0).getHtml()).toString());
            Prefs.putString(Utils.KEY_INTENT_WORD_FOR_THE_DAY_IMAGE, wordOfTheDay.get(0).getImageUrl());
            Prefs.putString(Utils.KEY_INTENT_WORD_FOR_THE_DAY, Utils.SIMPLE_DATE_FORMAT.format(Calendar.getInstance().getTime()));
            // update view
            getWordOfTheDay();
        }
    }

    @Override
    public void onResult(RealmResults<Word> list) {
        // Comparing with "" ignoring case is the same as testing for an empty query. A non-empty
        // query hides the word of the day and offers the clear link; an empty query restores the
        // word of the day.
        if (!((MainActivity) getActivity()).getSearchQuery().equalsIgnoreCase("")) {
            txtClearSearch.setVisibility(View.VISIBLE);
            txtSpeakAfterBeep.setVisibility(View.GONE);
            llWordOfDayContainer.setVisibility(View.GONE);
        } else {
            txtClearSearch.setVisibility(View.GONE);
            txtSpeakAfterBeep.setVisibility(View.GONE);
            llWordOfDayContainer.setVisibility(View.VISIBLE);
        }
        // With zero results the no-result panel and the clear link are shown, even when the query
        // is empty.
        if (list.size() == 0) {
            rlNoResult.setVisibility(View.VISIBLE);
            txtClearSearch.setVisibility(View.VISIBLE);
            txtSpeakAfterBeep.setVisibility(View.GONE);
        } else {
            rlNoResult.setVisibility(View.GONE);
            lvWords.setVisibility(View.VISIBLE);

            //check if we need to migrate history
            if (Utils.isMediaMounted(getContext())) {
                File f = new File(getContext().getExternalFilesDir(null).getAbsolutePath() + "/GadshjkasJ.db");
                if (f.exists()) {
                    Log.i(Utils.TAG, "History migration: legacy db exists, performing migration.");
                    try {
                        // Any exception is logged and swallowed, so the adapter below is still
                        // set.
                        performHistoryMigration();
                    } catch (Exception e) {
                        Log.e(Utils.TAG, "Exception occurred while trying to migrate history");
                        e.printStackTrace();
                    }
                } else
                    Log.i(Utils.TAG, "History migration not required.");
            }
        }
        // The adapter is created once and reused; later results only replace its data.
        if (dictionaryAdapter == null) {
            dictionaryAdapter = new DictionaryAdapter(getActivity(), list, true, this);
        } else {
            dictionaryAdapter.updateRealmResults(list);
        }
        lvWords.setAdapter(dictionaryAdapter);
    }

    /**
     * Only acts when the legacy helper reports the database as open. It reads every history row,
     * takes the text in column 1, restores each character, and saves the result through DBHelper.
     * Afterwards it closes the legacy database and deletes its file.
     */
    private void performHistoryMigration() throws Exception {
        LegacyDatabaseHelper lDB = LegacyDatabaseHelper.getInstance(getContext());
        DBHelper theDBHelper = DBHelper.getInstance(getContext());
        if (lDB.isOpen()) {
            // Decrypt & pull entries from Legacy HISTORY Table
            Cursor c = lDB.getCursorForHistory();
            Log.i(Utils.TAG, "History Migration: entries = " + c.getCount());
            if (c.moveToFirst()) {
                do {
                    String s = c.getString(1);
                    // Decrypt
                    StringBuilder stringBuilder = new StringBuilder();
                    char[] engCharArray = s.toCharArray();
                    for (char charWord : engCharArray) {
                        // XOR with 2 flips bit 1 of each character, for example 'c' (99) becomes
                        // 'a' (97); applying it twice returns the original text.
                        stringBuilder.append((char) (charWord ^ 2));
                    }
                    // save in the HISTORY table of the new DB
                    theDBHelper.saveInHistory(stringBuilder.toString());
                    Log.i(Utils.TAG, stringBuilder.toString());
                } while (c.moveToNext());
            }
            // The cursor is closed before the legacy database is closed.
            c.close();

            // Close the DB
            lDB.close();

            // Delete old DB file
            File f = new File(getContext().getExternalFilesDir(null).getAbsolutePath() + "/GadshjkasJ.db");
            // A failed delete is only logged. The file then still exists, so the check in onResult
            // will run the migration again on a later result.
            if(f.delete()) {
                Log.i(Utils.TAG, "History Migration Complete & file deleted successfully");
            } else {
                Log.w(Utils.TAG, "History Migration Complete but failed to delete file.");
            }
        }
    }

    @Override
    public void onMicClick() {
        // While voice input is active, only the speak-after-beep prompt is shown in the header.
        llWordOfDayContainer.setVisibility(View.GONE);
        txtClearSearch.setVisibility(View.GONE);
        txtSpeakAfterBeep.setVisibility(View.VISIBLE);
    }

    @Override
    public void displayClearText(boolean show) {
        // Lets the activity show or hide the clear link on its own, separate from the state set in
        // onResult.
        if (show)
            txtClearSearch.setVisibility(View.VISIBLE);
        else
            txtClearSearch.setVisibility(View.GONE);
    }

    @Override
    public void onDetach() {
        // Unregisters this fragment so the activity stops sending results and mic events to a
        // fragment that is no longer attached.
        super.onDetach();
        ((MainActivity) getActivity()).setSearchQueryListener(null);
    }
}
