/*
 * Checks that favourites and viewed words made on the Home screen reach the Favourites and History
 * pages, and that an older on-disk history is imported once. Words are opened with
 * MainScreenTest.tapWord and favourites flipped with the details page's checkbox. Pending
 * favourite changes sit in MainActivity's static favoriteMarkedList and favoriteRemovedList until
 * the activity stops, while history entries land in Parse's local datastore as History objects.
 * These writes finish after the triggering call, so each check polls with waitFor before reading a
 * page list.
 */
package com.dalneVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalneVan.activities.MainActivity;
import com.dalneVan.db.models.Word;
import com.parse.ParseException;
import com.parse.ParseQuery;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class FavouritesHistoryTest extends AppTestCase {

    /** Opens the drawer page and gives the words (first lines) of its list once it is filled. */
    private static List<String> pageWords(MainActivity main, int position) {
        // Waits until the page's list exists and has an adapter before reading it.
        main.displayView(position);
        waitFor("the list", () -> main.findViewById(android.R.id.list) != null
                && ((ListView) main.findViewById(android.R.id.list)).getAdapter() != null);
        ListView list = (ListView) main.findViewById(android.R.id.list);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items arrive either as Word objects or as maps with a "word" key, depending on the
            // page; both are reduced to the word text.
            Object item = list.getAdapter().getItem(i);
            words.add(item instanceof Word ? ((Word) item).getWord() : ((HashMap<?, ?>) item).get("word").toString());
        }
        return words;
    }

    /**
     * Opens the word, flips its favourite checkbox, returns to Home and drains the main looper so
     * the change is in place before the next tap.
     */
    private static void toggleFavourite(MainActivity main, String word) {
        MainScreenTest.tapWord(main, word);
        ((CheckBox) main.findViewById(R.id.cbFavorite)).toggle();
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void stop(ActivityController<MainActivity> controller) {
        // Stopping the activity is what stores the pending favourite lists; the wait ends once
        // both are empty.
        controller.pause().stop();
        waitFor("the favourites to be stored", () -> MainActivity.favoriteMarkedList.isEmpty()
                && MainActivity.favoriteRemovedList.isEmpty());
    }

    @Test
    public void favouritesAreStoredWhenMainActivityStops() {
        ActivityController<MainActivity> controller = launch();
        toggleFavourite(controller.get(), "apple");
        toggleFavourite(controller.get(), "book");
        stop(controller);
        // A fresh launch reads the stored favourites back; drawer position 2 is the Favourites
        // page.
        controller = launch();
        assertEquals(Arrays.asList("apple", "book"), pageWords(controller.get(), 2));

        ListView list = (ListView) controller.get().findViewById(android.R.id.list);
        // Clicking the first row, apple, on the Favourites page opens its details, where the
        // toggle unmarks it.
        list.getAdapter().getView(0, null, list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) controller.get().findViewById(R.id.cbFavorite)).toggle();
        stop(controller);
        assertEquals(Arrays.asList("book"), pageWords(launch().get(), 2));
    }

    /**
     * Polls the local datastore count of History objects until it equals entries; a ParseException
     * counts as not yet.
     */
    private static void waitForHistory(int entries) {
        waitFor("the history", () -> {
            try {
                return ParseQuery.getQuery("History").fromLocalDatastore().count() == entries;
            } catch (ParseException e) {
                return false;
            }
        });
    }

    @Test
    public void viewedWordsAreListedInHistory() {
        MainActivity main = launch().get();
        for (String word : new String[]{"day", "eat", "day", "fire"}) {
            MainScreenTest.tapWord(main, word);
            main.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // day was opened twice yet three entries are awaited, so a repeated view adds no entry.
        waitForHistory(3);
        List<String> history = pageWords(main, 5);
        // Sorted because only the set of words is asserted, not the page's order.
        history.sort(null);
        assertEquals(Arrays.asList("day", "eat", "fire"), history);
    }

    /**
     * Encodes text as the legacy history table stores it: each char XORed with 2, which applying
     * the same function again undoes.
     */
    private static String xor2(String text) {
        StringBuilder encoded = new StringBuilder();
        for (char c : text.toCharArray()) {
            encoded.append((char) (c ^ 2));
        }
        return encoded.toString();
    }

    @Test
    public void oldHistoryFileIsMigratedOnceAndDeleted() {
        // External storage must read as mounted for getExternalFilesDir to return a folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File legacy = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "GadshjkasJ.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(legacy, null);
        db.execSQL("CREATE TABLE KozaGujarati (_id INTEGER PRIMARY KEY, english TEXT, history TEXT)");
        // Only rows whose history column is "1" count as history; tree has "0" and must not be
        // imported.
        for (Object[] row : new Object[][]{{xor2("river"), "1"}, {xor2("gold"), "1"}, {xor2("tree"), "0"}}) {
            db.execSQL("INSERT INTO KozaGujarati (english, history) VALUES (?, ?)", row);
        }
        db.close();

        MainActivity main = launch().get();
        waitForHistory(2);
        // The legacy file is deleted after the import, so a later launch finds nothing to import
        // again.
        assertFalse(legacy.exists());
        List<String> history = pageWords(main, 5);
        history.sort(null);
        assertEquals(Arrays.asList("gold", "river"), history);
    }
}
