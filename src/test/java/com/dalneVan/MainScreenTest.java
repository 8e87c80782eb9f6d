/*
 * Drives MainActivity's Home screen through its views: the word list, toolbar search, voice
 * search, the details page with text to speech, and the navigation drawer. The static helpers
 * words, shownWords, search, tapWord and page are also used by the other test classes to read the
 * list, type a query and open a word. search and tapWord drain the main looper after acting, so
 * filtering and fragment changes are finished before the caller asserts.
 */
package com.dalneVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalneVan.activities.MainActivity;
import com.dalneVan.db.models.Word;
import com.dalneVan.fragments.AboutUsFragment;
import com.dalneVan.fragments.DetailsFragment;
import com.dalneVan.fragments.FavoriteFragment;
import com.dalneVan.fragments.HistoryFragment;
import com.dalneVan.fragments.HomeFragment;
import com.dalneVan.fragments.QuizFragment;
import com.dalneVan.fragments.SettingsFragment;
import com.dalneVan.fragments.TranslatorsFragment;
import com.dalneVan.fragments.TrendsFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

public class MainScreenTest extends AppTestCase {

    static ListView words(MainActivity main) {
        return (ListView) main.findViewById(R.id.lvWords);
    }

    /** The words that the Home list shows, without its header. */
    static java.util.List<String> shownWords(MainActivity main) {
        // The list carries a header view, so items are read from the wrapped adapter, whose
        // position 0 is the first word.
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) words(main).getAdapter();
        java.util.List<String> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getWrappedAdapter().getCount(); i++) {
            shown.add(((Word) adapter.getWrappedAdapter().getItem(i)).getWord());
        }
        return shown;
    }

    static SearchView search(MainActivity main, String text, boolean submit) {
        // The search box is the toolbar menu item's action view, so the item is expanded before
        // the SearchView is used; submit chooses between a text change and a submitted query.
        MenuItem item = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        item.expandActionView();
        SearchView searchView = (SearchView) item.getActionView();
        searchView.setQuery(text, submit);
        shadowOf(Looper.getMainLooper()).idle();
        return searchView;
    }

    /** Taps the row of the word in the Home list. */
    static void tapWord(MainActivity main, String word) {
        ListView list = words(main);
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        // indexOf gives -1 for a word that is not shown, so callers must pick a word the current
        // list contains.
        int position = shownWords(main).indexOf(word);
        // The row view comes from the wrapped adapter, whose positions skip the header, matching
        // the index from shownWords.
        adapter.getWrappedAdapter().getView(position, null, list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment page(MainActivity main) {
        // The page shown is whichever fragment occupies container_body.
        return main.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    @Test
    public void homeListsSortedWordsAndSearchFiltersByPrefixInAnyCase() {
        MainActivity main = launch().get();
        java.util.List<String> all = shownWords(main);
        // The dictionary has 37 words, and they arrive already sorted.
        assertEquals(37, all.size());
        java.util.List<String> sorted = new ArrayList<>(all);
        java.util.Collections.sort(sorted);
        assertEquals(sorted, all);

        // An uppercase query still matches lowercase words; five words start with ab.
        search(main, "AB", false);
        assertEquals(Arrays.asList("abandon", "ability", "able", "about", "absent"), shownWords(main));
        assertEquals(View.GONE, main.findViewById(R.id.rlNoResult).getVisibility());

        // A submitted query with no match shows the no-result panel and its clear link.
        search(main, "zzqx", true);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlNoResult).getVisibility());
        TextView clear = (TextView) main.findViewById(R.id.txtClearSearch);
        assertEquals(View.VISIBLE, clear.getVisibility());

        // Clearing restores the full list, hides the panel and sets the title back to Home.
        clear.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(37, shownWords(main).size());
        assertEquals(View.GONE, main.findViewById(R.id.rlNoResult).getVisibility());
        assertEquals("Home", main.getSupportActionBar().getTitle());
    }

    @Test
    public void voiceSearchUsesTheFirstMatchAndToastsNoMatch() {
        MainActivity main = launch().get();
        // Tapping the microphone starts listening and shows the speak-after-beep prompt.
        shadowOf(main).clickMenuItem(R.id.action_microphone);
        assertEquals(View.VISIBLE, main.findViewById(R.id.txtSpeakAfterBeep).getVisibility());
        Bundle results = new Bundle();
        // Two candidates; only the first, apple, becomes the title and the filter, which matches
        // just apple.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("apple", "able")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("apple", main.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("apple"), shownWords(main));

        shadowOf(main).clickMenuItem(R.id.action_microphone);
        // A no-match error from the recogniser produces a toast instead of a search.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.no_match_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappedWordShowsDetailsAndSpeaks() {
        MainActivity main = launch().get();
        tapWord(main, "apple");
        assertTrue(page(main) instanceof DetailsFragment);
        // The details page shows the word, meaning and pronunciation of the tapped row.
        assertEquals("apple", ((TextView) main.findViewById(R.id.txtDetailsWord)).getText().toString());
        assertEquals("સફરજન", ((TextView) main.findViewById(R.id.txtDetailsMeaning)).getText().toString());
        assertEquals("AP-uhl", ((TextView) main.findViewById(R.id.txtDetailsPronunciation)).getText().toString());

        Button speak = (Button) main.findViewById(R.id.btnSpeak);
        speak.performClick();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Speech waits for the engine's init callback; SUCCESS lets the word be spoken.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("apple", tts.getLastSpokenText());
        // The button stays disabled while speaking and is enabled again only after onDone for the
        // speechToText utterance and a looper run.
        assertFalse(speak.isEnabled());
        tts.getUtteranceProgressListener().onDone("speechToText");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(speak.isEnabled());

        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(main) instanceof HomeFragment);
    }

    @Test
    public void drawerRowsOpenTheirPagesAndBackOnHomeAsksBeforeClosing() {
        MainActivity main = launch().get();
        // The drawer fragment's root view is the ListView of rows.
        ListView drawer = (ListView) main.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_navigation_drawer).getView();
        // Drawer positions map in order onto these page classes; the loop starts at 1, so Home is
        // not chosen here.
        Class<?>[] pages = {HomeFragment.class, QuizFragment.class, FavoriteFragment.class, TranslatorsFragment.class,
                TrendsFragment.class, HistoryFragment.class, SettingsFragment.class, AboutUsFragment.class};
        for (int position = 1; position < pages.length; position++) {
            drawer.performItemClick(null, position, position);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(pages[position], page(main).getClass());
            assertEquals(drawer.getAdapter().getItem(position), main.getSupportActionBar().getTitle());
            // Each row replaces the page rather than stacking it, so the back stack holds one
            // entry.
            assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        }
        // Position 8 is past the last drawer row; About stays on screen.
        main.displayView(8);
        assertEquals(AboutUsFragment.class, page(main).getClass());

        // Back from a page other than Home returns to Home without a dialog.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(main) instanceof HomeFragment);
        assertNull(ShadowDialog.getLatestDialog());

        // Home chosen from another page and from Home itself lists every word and searches.
        for (int position : new int[] {0, 1, 0}) {
            drawer.performItemClick(null, position, position);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(37, shownWords(main).size());
        search(main, "ab", false);
        assertEquals(5, shownWords(main).size());

        // Back on Home asks for confirmation; the positive button finishes the activity.
        main.onBackPressed();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
