/*
 * Hosts the app's main screen: a toolbar with a search box and a microphone action, a navigation
 * drawer that swaps pages into one container, an optional banner ad and a text-to-speech engine.
 * Typed or spoken text reaches getSearchResultsFromDatabase, which asks the database helper for
 * matches and hands them to whichever page registered as the SearchQueryListener. If no page is
 * registered, a non-empty query switches to the home page instead. The first result set returned
 * is cached and reused for later empty queries and for index lookups. The isQuerySubmit flag ties
 * each submit or programmatic collapse to the change callback that follows it, and favourite
 * changes held in two static lists are written out when the screen stops.
 */
package com.dalneVan.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.SearchEvent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.dalneVan.KozaApplication;
import com.dalneVan.R;
import com.dalneVan.SearchQueryListener;
import com.dalneVan.db.helpers.DBHelper;
import com.dalneVan.db.models.Word;
import com.dalneVan.fragments.AboutUsFragment;
import com.dalneVan.fragments.DetailsFragment;
import com.dalneVan.fragments.DrawerFragment;
import com.dalneVan.fragments.FavoriteFragment;
import com.dalneVan.fragments.HistoryFragment;
import com.dalneVan.fragments.HomeFragment;
import com.dalneVan.fragments.QuizFragment;
import com.dalneVan.fragments.SettingsFragment;
import com.dalneVan.fragments.TranslatorsFragment;
import com.dalneVan.fragments.TrendsFragment;
import com.dalneVan.helpers.Utils;
import com.pixplicity.easyprefs.library.Prefs;

import io.realm.RealmResults;
import io.realm.exceptions.RealmMigrationNeededException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the drawer listener, the search box listener and the speech engine's init callback, so
 * the drawer, the toolbar search view and the engine all report back to this one object.
 */
public class MainActivity extends AppCompatActivity implements DrawerFragment.FragmentDrawerListener,
        SearchView.OnQueryTextListener, TextToSpeech.OnInitListener
{

    private Toolbar toolBar;
    private DrawerFragment drawerFragment;
    private FrameLayout frameLayout;
    /**
     * Shared static lists of favourite changes that have not been written yet; onStop flushes them
     * through refreshPendingChangesInDatabase when either list is non-empty.
     */
    public static List<String> favoriteMarkedList = new ArrayList<>();
    public static List<String> favoriteRemovedList = new ArrayList<>();
    private MenuItem searchItem;
    private Word searchedWord = null;
    private SearchView searchView;
    /**
     * Last query passed to getSearchResultsFromDatabase; the empty string means no filter, and
     * displayDetailsFragment uses a non-empty value as the toolbar title.
     */
    private String searchQuery = "";
    /**
     * Page that receives search results and mic and clear-text calls; it stays null until a page
     * registers through setSearchQueryListener.
     */
    private SearchQueryListener searchQueryListener = null;
    /**
     * First result set the database helper returned; it is never replaced and backs empty queries,
     * totalRecordsInDatabase, getWordAt and getMeaningAt.
     */
    private RealmResults<Word> dictionary = null;
    /**
     * Raised before code that collapses or fills the search box, so the query-change callback that
     * follows skips its lookup; onQueryTextChange clears it again.
     */
    private boolean isQuerySubmit = false;
    /**
     * True only during the single retry that getSearchResultsFromDatabase makes after a
     * NullPointerException, so a second failure reinstalls the database instead of recursing
     * again.
     */
    private boolean isSearchRetried = false;
    private TextToSpeech textToSpeech;
    /**
     * Receiver from the latest wordToSpeek call; it gets code 100 when an utterance finishes.
     */
    private ResultReceiver resultReceiver = null;
    DBHelper mDatabaseHelper;
    private AdView adView;

    /**
     * Reports finished utterances back to the caller that asked for speech; start events are
     * ignored and errors are only logged.
     */
    private UtteranceProgressListener utteranceProgressListener = new UtteranceProgressListener() {
        @Override
        public void onStart(String utteranceId) {

        }

        @Override
        public void onDone(String utteranceId) {
            // Only the most recent caller is signalled, because each wordToSpeek call overwrites
            // the field.
            if(resultReceiver != null)
                resultReceiver.send(100, null);
        }

        @Override
        public void onError(String utteranceId) {
            Log.e("TTS", "onError text to speech for " + utteranceId);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // One shared helper instance serves every lookup and favourite write in this activity.
        mDatabaseHelper = DBHelper.getInstance(this);
        init();
    }


    /**
     * Wires the toolbar, the drawer and the speech engine, then shows page 0, the home page; the
     * banner is added only when the app configuration enables it.
     */
    private void init()
    {
        toolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        drawerFragment = (DrawerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_navigation_drawer);
        // setUp needs the drawer layout and the toolbar, and registering this activity as listener
        // routes row taps to onDrawerItemSelected.
        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolBar );
        drawerFragment.setDrawerListener(this);
        frameLayout = (FrameLayout) findViewById(R.id.container_body);
        // The engine starts asynchronously; onInit later sets its language and progress listener.
        textToSpeech = new TextToSpeech(this, this);
        displayView(0);
        if(KozaApplication.appConfig.isAdmobGlobalEnabled())
        {
            showAdmobBanner();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // searchItem and searchView are assigned only here, so code that collapses the search item
        // depends on the menu having been created first.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(this);
        // The hint is built from HTML so that it shows in white.
        searchView.setQueryHint(Html.fromHtml("<font color = #ffffff>Type here to search...</font>"));
        return true;
    }

    /**
     * Only the microphone item is handled here: it opens the search box, tells the listening page,
     * and starts an in-app recognizer with a free-form model. Every other item goes to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == R.id.action_microphone)
        {
            searchItem.expandActionView();
            if(searchQueryListener != null)
            {
                searchQueryListener.onMicClick();
            }

            Intent recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                    getApplication().getPackageName());
            // A new recognizer is made for each tap and destroyed in onResults or onError,
            // whichever ends the session.
            SpeechRecognizer recognizer = SpeechRecognizer.createSpeechRecognizer(this);
            RecognitionListener listener = new RecognitionListener()
            {
                @Override
                public void onResults(Bundle results)
                {
                    ArrayList<String> voiceResults = results
                            .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                    if (voiceResults == null)
                    {
                        Log.e(Utils.TAG, "No voice results");
                        Toast.makeText(getApplicationContext(), "Couldn't find any result", Toast.LENGTH_SHORT).show();
                    } else {
                        Log.d("voice", "Printing matches: ");
                        // Only the first match is used
                        for (String match : voiceResults)
                        {
                            Log.d("voice", match);
                            // Setting the query without submitting runs onQueryTextChange and a
                            // lookup for the spoken text. The flag is raised afterwards so the
                            // collapse does not run a second one. Example: spoken "cat" triggers a
                            // lookup for "cat"; the collapse then empties the box and that change
                            // is skipped.
                            searchView.setQuery(match, false);
                            isQuerySubmit = true;
                            searchItem.collapseActionView();
                            // Once the search box is collapsed, the toolbar title shows the spoken
                            // text.
                            getSupportActionBar().setTitle(match);
                            if(searchQueryListener != null)
                            {
                                searchQueryListener.displayClearText(true);
                            }
                            break;
                        }
                    }
                    // Destroyed after handling, whether or not any match came back.
                    recognizer.destroy();
                }

                @Override
                public void onReadyForSpeech(Bundle params) {
                    Log.d(Utils.TAG, "Ready for speech");
                }

                @Override
                public void onError(int error)
                {
                    // On any error the box is closed the same way, with the flag keeping the
                    // collapse from running a lookup; only ERROR_NO_MATCH shows a message.
                    isQuerySubmit = true;
                    searchItem.collapseActionView();
                    Log.d(Utils.TAG, "Error listening for speech: " + error );
                    if(error == SpeechRecognizer.ERROR_NO_MATCH)
                    {
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.no_match_found), Toast.LENGTH_LONG).show();
                    }
                    recognizer.destroy();
                }

                @Override
                public void onBeginningOfSpeech() {
                    Log.d(Utils.TAG, "Speech starting");

                }
                @Override
                public void onBufferReceived(byte[] buffer) {

                }
                @Override
                public void onEndOfSpeech() {
                    Log.d(Utils.TAG, "Speech end");
                }
                @Override
                public void onEvent(int eventType, Bundle params) {

                }
                @Override
                public void onPartialResults(Bundle partialResults) {

                }
                @Override
                public void onRmsChanged(float rmsdB) {

                }
            };
            recognizer.setRecognitionListener(listener);
            recognizer.startListening(recognizerIntent);
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onDrawerItemSelected(View view, int position)
    {
        // Drawer row positions are the same indexes that displayView maps to pages.
        drawerFragment.setMarkRowViewAsSelected(position);
        displayView(position);
    }

    /**
     * Maps a drawer position to a new page: 0 home, 1 quiz, 2 favourites, 3 translators, 4 trends,
     * 5 history, 6 settings, 7 about. Negative positions are only logged, and positions above 7
     * create no page.
     */
    public void displayView(int position)
    {
        if(position < 0)
        {
            Log.e(Utils.TAG, "displayView: invalid page index.");
            Crashlytics.log (1, Utils.TAG, "displayView: invalid page index.");
        } else {
            getSupportActionBar().setTitle(drawerFragment.getTitle(position));
            Log.i(Utils.TAG, "Drawer Item Clicked : " + drawerFragment.getTitle(position));
            // Home is left out of the analytics event, so the start-up call to displayView(0) is
            // not counted.
            if (position != 0) {
                Answers.getInstance().logCustom(new CustomEvent("DrawerItemClicked")
                        .putCustomAttribute("DrawerItem", drawerFragment.getTitle(position)));
            }
            Fragment fragment = null;
            if (position == 0) {
                fragment = new HomeFragment();
            } else if (position == 1) {
                fragment = new QuizFragment();
            } else if (position == 2) {
                fragment = new FavoriteFragment();
            } else if (position == 3) {
                fragment = new TranslatorsFragment();
            } else if (position == 4) {
                fragment = new TrendsFragment();
            } else if (position == 5) {
                fragment = new HistoryFragment();
            } else if (position == 6) {
                fragment = new SettingsFragment();
            } else if (position == 7) {
                fragment = new AboutUsFragment();
            }

            if (fragment != null) {

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Pages are tagged with their class name, so this finds an instance of the same
                // page that the manager still holds.
                Fragment targetFragment = fragmentManager.findFragmentByTag(fragment.getClass().getSimpleName());
                // A page of the same class already held by the manager counts as a repeat tap and
                // is skipped; home never counts as a repeat and is replaced again.
                if(targetFragment != null && !(targetFragment instanceof HomeFragment))
                {
                    Log.i(Utils.TAG, "MainActivity: Clicked on same fragment again. Skipping...");
                } else {
                    // Pops any earlier page first, so at most one non-home page sits above Home. The
                    // pop runs at once: Home, shown again by it, pops the back stack when it searches
                    // and sets its own title, so the page's title is set again.
                    if( fragmentManager.getBackStackEntryCount() > 0 ) {
                        fragmentManager.popBackStackImmediate();
                        getSupportActionBar().setTitle(drawerFragment.getTitle(position));
                    }
                    // Non-home pages are put on the back stack so Back returns below them. Home
                    // gets no entry, so Back from it finds an empty stack and reaches the exit
                    // dialog.
                    fragmentTransaction.replace(R.id.container_body, fragment, fragment.getClass().getSimpleName());
                    if ( !(fragment instanceof HomeFragment)) {
                        fragmentTransaction.addToBackStack(null);
                    }
                    fragmentTransaction.commit();
                }
            }
        }
    }

    /**
     * Shows the details page for the given word. The word is passed through the static
     * Utils.wordForDetails, which is set before the transaction commits. If a search is active,
     * the box is closed and the query becomes the title, with the flag set so the collapse does
     * not run a lookup.
     */
    public void displayDetailsFragment (Word wordForDetails)
    {
        if (!searchQuery.equalsIgnoreCase(""))
        {
            isQuerySubmit = true;
            searchItem.collapseActionView();
            getSupportActionBar().setTitle(searchQuery);
        }
        Fragment fragment = new DetailsFragment();
        Utils.wordForDetails = wordForDetails;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container_body, fragment, fragment.getClass().getSimpleName());
        // Added to the back stack so Back returns to the page it was opened from.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Pages register here to receive results; passing null detaches the page, and after that a
     * non-empty search switches to home instead.
     */
    public void setSearchQueryListener(SearchQueryListener searchQueryListener)
    {
        this.searchQueryListener = searchQueryListener;
    }

    /**
     * Submitting runs no new query, because onQueryTextChange already looked up each change. It
     * closes the box, logs the search and calls displayClearText(true) on the listening page.
     */
    @Override
    public boolean onQueryTextSubmit(String query)
    {
        // Set before the collapse, so emptying the box does not replace the results just shown.
        isQuerySubmit = true;
        searchItem.collapseActionView();
        Answers.getInstance().logSearch(new SearchEvent()
                .putQuery(query));
        if(searchQueryListener != null)
        {
            searchQueryListener.displayClearText(true);
        }
        return true;
    }

    /**
     * Runs a lookup for each change unless the flag marks it as caused by a submit or a
     * programmatic collapse, then resets the flag so only one change is skipped. Example: typing
     * "ab" looks up "a" and then "ab"; a submit then collapses the box, and the emptying change is
     * skipped.
     */
    @Override
    public boolean onQueryTextChange(String newText)
    {
        if(!isQuerySubmit)
        {
            getSearchResultsFromDatabase(newText);
        }
        isQuerySubmit = false;
        if(searchQueryListener != null)
        {
            searchQueryListener.displayClearText(false);
        }
        return true;
    }

    public void setSearchedWord(Word word)
    {
        this.searchedWord = word;
    }

    public String getSearchQuery()
    {
        return searchQuery;
    }

    public void clearSearchBox()
    {
        // The flag is not raised here, so the empty query from the collapse does run a lookup, and
        // with the cache filled the page gets the cached set back.
        searchItem.collapseActionView();
    }

    /**
     * Removes the top back-stack entry if there is one, records the query, then either answers an
     * empty query from the cache or asks the helper for words that match it.
     */
    public void getSearchResultsFromDatabase(String query)
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if(fragmentManager.getBackStackEntryCount() > 0 )
        {
            // Unlike the pop in displayView, this one is queued and runs after the current call
            // returns.
            fragmentManager.popBackStack();
        }
        searchQuery = query;
        if(searchQueryListener != null)
        {
            // An empty query uses the cache only once it exists; the first empty query still goes
            // to the helper, and its result becomes the cache.
            if (searchQuery.equalsIgnoreCase("") && dictionary != null)
            {
                searchQueryListener.onResult(dictionary);
            } else {
                HashMap<String,String> dbArgs = new HashMap<String, String>();
                // The helper receives its filter as a map under the key "word".
                dbArgs.put("word", query);
                RealmResults<Word> databaseResult;
                try {
                    databaseResult = mDatabaseHelper.getDataFromDatabase(dbArgs, false);
                } catch (RealmMigrationNeededException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                    Crashlytics.getInstance().core.setLong("DB_Size", KozaApplication.getInstance().getDatabaseSize());
                    launchReInstallDatabase();
                    return;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                    Crashlytics.getInstance().core.setLong("DB_Size", KozaApplication.getInstance().getDatabaseSize());
                    launchReInstallDatabase();
                    return;
                } catch (NullPointerException e)
                {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                    String dbStatus = Prefs.getString(Utils.KEY_INTENT_DATABASE_INSTALLED, null);
                    if(dbStatus == null)
                    {
                        Crashlytics.getInstance().core.setString("DB_Setup", "Not installed");
                        launchReInstallDatabase();
                    } else if(isSearchRetried) {
                        // The lookup failed again on its one retry: the database is installed anew.
                        launchReInstallDatabase();
                    } else {
                        Crashlytics.getInstance().core.setString("DB_Setup", "Installed");
                        Crashlytics.getInstance().core.setLong("DB_Size", KozaApplication.getInstance().getDatabaseSize());
                        // The flag is set only around the one recursive retry and cleared after
                        // it, so a later search can retry again.
                        isSearchRetried = true;
                        getSearchResultsFromDatabase(query);
                        isSearchRetried = false;
                    }
                    return;
                }

                // Only the first successful result is cached; later results never replace it.
                if(dictionary == null) {
                    dictionary = databaseResult;
                }
                // An empty query that gets this far found no cache, so it returns the cache just
                // filled from this same result.
                if(query.equalsIgnoreCase(""))
                {
                    searchQueryListener.onResult(dictionary);
                } else {
                    searchQueryListener.onResult(databaseResult);
                }
            }
        } else {
            // With no page listening, a non-empty query opens home and marks its row, and the
            // query itself is not run.
            if(!searchQuery.equalsIgnoreCase("")) {
                displayView(0);
                drawerFragment.setMarkRowViewAsSelected(0);
            }
        }
    }


    /**
     * This method, getWordAt and getMeaningAt all read the cached set, so a search must have
     * filled it first, and indexes run from 0 to size minus one.
     */
    public int totalRecordsInDatabase()
    {
        return dictionary.size();
    }

    public Word getWordAt(int index)
    {
        return dictionary.get(index);
    }

    public String getMeaningAt(int index)
    {
        // The meaning is passed through Utils.getGharnuEncryptedIfRequired before it is returned.
        return Utils.getGharnuEncryptedIfRequired(dictionary.get(index).getMeaning());
    }

    @Override
    public void onInit(int status)
    {
        // Sets US English once the engine is ready; an unsupported language is only logged, and
        // the progress listener is attached either way so finished utterances still reach the
        // receiver.
        if (status == TextToSpeech.SUCCESS)
        {
            int result = textToSpeech.setLanguage(Locale.US);

            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("TTS", "This Language is not supported");
            } else {
                Log.e("TTS", "This Language is supported");
            }
            textToSpeech.setOnUtteranceProgressListener(utteranceProgressListener);

        } else {
            //Initialization Failed
            if (status == TextToSpeech.ERROR) {
                Log.e("TTS", "error");
            }
        }
    }

    /**
     * Speaks the word at once, dropping anything still queued, and keeps the receiver so onDone
     * can signal it; every request uses the same fixed utterance id.
     */
    public void wordToSpeek(String word, ResultReceiver resultReceiver)
    {
            this.resultReceiver = resultReceiver;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "speechToText");
            textToSpeech.speak(word, TextToSpeech.QUEUE_FLUSH, params);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Restart and start both mark the app as in the foreground, and onStop clears the mark.
        KozaApplication.getInstance().setIsApplicationInForeground(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        KozaApplication.getInstance().setIsApplicationInForeground(true);
    }

    @Override
    protected void onStop()
    {
        // Pending favourite changes are flushed before the foreground mark is cleared.
        if (favoriteRemovedList.size() > 0 || favoriteMarkedList.size() > 0)
        {
            refreshPendingChangesInDatabase();
        }
        super.onStop();
        KozaApplication.getInstance().setIsApplicationInForeground(false);
    }

    @Override
    public void onBackPressed()
    {
        // Back unwinds pushed pages first, and asks before finishing only when the back stack is
        // empty.
        if ( getSupportFragmentManager().getBackStackEntryCount() > 0 )
        {
            getSupportFragmentManager().popBackStack();
        } else {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Closing Application")
                    .setMessage("Are you sure you want to close this application?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }

                    }).setNegativeButton("No", null).show();
        }
    }

    /**
     * Writes copies of the favourite changes on a new thread, then takes what was written out of
     * both static lists on the main thread, where they are changed, so a newer change stays.
     */
    public void refreshPendingChangesInDatabase()
    {
        // The copies are taken on the calling thread, so the writer never reads a list while it
        // changes. Example: with "x" marked when the copies are made and "y" marked during the
        // write, only "x" is removed afterwards.
        final List<String> marked = new ArrayList<>(favoriteMarkedList);
        final List<String> removed = new ArrayList<>(favoriteRemovedList);
        new Thread(new Runnable() {
            @Override
            public void run() {
                mDatabaseHelper.updateFavorite(marked, removed);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        favoriteMarkedList.removeAll(marked);
                        favoriteRemovedList.removeAll(removed);
                    }
                });
            }
        }).start();
    }

    /**
     * Clearing the installed flag means the null-pointer path in getSearchResultsFromDatabase
     * treats the database as not installed until the flag is set again.
     */
    private void launchReInstallDatabase() {
        Prefs.remove(Utils.KEY_INTENT_DATABASE_INSTALLED);
        Intent splashScreenIntent = new Intent(this, SplashScreenActivity.class);
        startActivity(splashScreenIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Don't forget to shutdown tts!
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        if (adView != null) {
            adView.destroy();
        }
    }

    private void showInputMethod(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Builds a smart banner, registers each configured test device, starts loading, and shows it
     * at once in the adViewMain holder. A failed load hides the holder and a later successful load
     * shows it again. Any exception during setup is only reported to Crashlytics, and the screen
     * is left without an ad.
     */
    private void showAdmobBanner()
    {
        try {
            adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(getString(R.string.banner_admob_id));
            AdRequest.Builder adRequest = new AdRequest.Builder();
            for (int i = 0; i < Utils.admobDeviceIds.size(); i++)
            {
                adRequest.addTestDevice(Utils.admobDeviceIds.get(i));
            }
            adView.loadAd(adRequest.build());
            final RelativeLayout adViewPlaceHolder = (RelativeLayout) findViewById(R.id.adViewMain);
            adViewPlaceHolder.addView(adView);
            adViewPlaceHolder.setVisibility(View.VISIBLE);
            adView.setAdListener(new AdListener()
            {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    adViewPlaceHolder.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if(adViewPlaceHolder.getVisibility() != View.VISIBLE)
                    {
                        adViewPlaceHolder.setVisibility(View.VISIBLE);
                    }
                }
            });
        } catch (Exception e) {
            Crashlytics.logException(e);
        }


    }
}
