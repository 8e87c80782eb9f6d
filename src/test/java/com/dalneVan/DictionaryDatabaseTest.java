/*
 * Exercises the dictionary store inside Robolectric: keeping or reinstalling the installed file,
 * DBHelper's insert, query, favourite and delete calls, migration of an older file, and the JSON
 * import and size helpers on the application object. Each test starts with launch(), after which
 * the dictionary holds 37 words in gujarati.realm in the app's files folder. Several checks read
 * that file directly as text lines to confirm what reached disk rather than what a query returns.
 * The Realm default configuration and the installed-flag preference are shared state that some
 * tests change on purpose.
 */
package com.dalneVan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.dalneVan.activities.MainActivity;
import com.dalneVan.activities.SplashScreenActivity;
import com.dalneVan.db.helpers.DBHelper;
import com.dalneVan.db.helpers.Migration;
import com.dalneVan.db.models.Favorite;
import com.dalneVan.db.models.Word;
import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.exceptions.RealmMigrationNeededException;

public class DictionaryDatabaseTest extends AppTestCase {
    /**
     * The installed dictionary file, read as lines by favoritesInFile and by the final row count
     * of the DBHelper test.
     */
    private static File dictionary() {
        return new File(files(), "gujarati.realm");
    }

    /**
     * Builds an unsaved Word whose meaning is derived from its text; an id of 0 lets DBHelper
     * assign the next key, while an existing id replaces that row.
     */
    private static Word word(int id, String text, String objectId) {
        Word word = new Word();
        word.setId(id);
        word.setWord(text);
        word.setMeaning("meaning of " + text);
        word.setObjectId(objectId);
        return word;
    }

    /**
     * One-entry condition map keyed by field name, in the form getDataFromDatabase takes; callers
     * add entries when every one of them must hold.
     */
    private static HashMap<String, Object> where(String key, Object value) {
        HashMap<String, Object> where = new HashMap<>();
        where.put(key, value);
        return where;
    }

    /**
     * Counts favourite rows by scanning the file for lines containing isFavorite=true, so it
     * checks the stored file, not a query.
     */
    private static long favoritesInFile() throws Exception {
        return Files.readAllLines(dictionary().toPath()).stream().filter(l -> l.contains("isFavorite=true")).count();
    }

    @Test
    public void laterLaunchKeepsTheInstalledDictionary() throws Exception {
        launch();
        // Adds a 38th row so the next launch can show whether the file was kept.
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).insertDataInDatabase(word(0, "zebra", "z1"));
        // A second launch must leave the existing file alone; a reinstall would bring the count
        // back to 37.
        launch();
        DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(38, db.getDataFromDatabase(null, null, false, false).size());

        // An encrypted dictionary in the app's files folder is the one opened.
        Files.move(dictionary().toPath(), new File(files(), "gujarati_encrypted.realm").toPath());
        // After newDBHelper(), 38 rows with zebra among them show that the renamed file was opened
        // rather than a new copy installed.
        newDBHelper();
        db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(38, db.getDataFromDatabase(null, null, false, false).size());
    }

    @Test
    public void realmErrorDuringSearchInstallsTheDictionaryAgain() throws Exception {
        MainActivity main = launch().get();
        // Overwrites the dictionary with text that cannot be parsed, so the next lookup fails
        // inside Realm.
        Files.write(dictionary().toPath(), "not a dictionary".getBytes(StandardCharsets.UTF_8));
        MainScreenTest.search(main, "ab", false);
        // The failed search clears the installed flag and starts the splash screen, which is what
        // makes the next step install again.
        assertNull(Prefs.getString("com.koza.spanish.DATABASE_INSTALLED", null));
        Intent splash = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), splash.getComponent().getClassName());

        // Running the splash screen from that intent reinstalls and sets the flag to "true"; Home
        // then lists the 37 shipped words, zebra gone.
        SplashScreenActivity again = Robolectric.buildActivity(SplashScreenActivity.class, splash).setup().get();
        assertEquals("true", Prefs.getString("com.koza.spanish.DATABASE_INSTALLED", null));
        MainActivity reopened = Robolectric.buildActivity(MainActivity.class,
                shadowOf(again).getNextStartedActivity()).setup().get();
        assertEquals(37, MainScreenTest.shownWords(reopened).size());

        // A lookup that fails again on its retry, with the dictionary installed, installs it anew.
        Realm.setDefaultConfiguration(null);
        // With no default configuration the lookup fails again, and the same path clears the flag
        // and heads to the splash screen.
        MainScreenTest.search(reopened, "ab", false);
        assertNull(Prefs.getString("com.koza.spanish.DATABASE_INSTALLED", null));
        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(reopened).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dbHelperInsertsQueriesUpdatesAndDeletes() throws Exception {
        launch();
        DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());

        // Id 0 takes the next key; a known id replaces its row.
        db.insertDataInDatabase(word(0, "zebra", "z1"));
        // The fourth argument is the case flag, true here. With 37 shipped rows the new word takes
        // id 38.
        assertEquals(38, db.getDataFromDatabase(where("word", "zebra"), null, false, true).get(0).getId());
        // Id 5 already exists, so the count stays at 38 and the row with id 5 now reads eagle.
        db.insertDataInDatabase(word(5, "eagle", "e1")); // in place of "absent"
        assertEquals(38, db.getDataFromDatabase(null, null, false, false).size());
        assertEquals("eagle", db.getDataFromDatabase(where("id", 5), null, false, true).get(0).getWord());
        // The next key is one past the highest id in use: 38 is now highest, so 39.
        assertEquals(39, db.getNextKey(new Word()));

        // Favorite rows keep their id unique.
        Favorite favorite = new Favorite();
        favorite.setId(7);
        favorite.setWord("day");
        db.insertDataInDatabase(favorite);
        // The second insert reuses id 7 with another word; the checks below show the stored row
        // keeps "day" and no second row appears.
        favorite.setWord("other");
        db.insertDataInDatabase(favorite);
        // -1 asks for every favourite row, 7 and 8 for one id each; an unknown id gives an empty
        // result, not an error.
        assertEquals(1, db.getFavorite(-1).size());
        assertEquals("day", db.getFavorite(7).get(0).getWord());
        assertEquals(0, db.getFavorite(8).size());

        // Conditions: case flag, AND of entries, OR of words, prefixes over the table or a result.
        assertEquals(1, db.getDataFromDatabase(where("word", "APPLE"), null, false, false).size());
        assertEquals(0, db.getDataFromDatabase(where("word", "APPLE"), null, false, true).size());
        HashMap<String, Object> both = where("word", "apple");
        both.put("isFavorite", true);
        // Both entries must hold, and apple is not a favourite yet, so the result is empty.
        assertEquals(0, db.getDataFromDatabase(both, null, false, true).size());
        // A list of words is an OR: two listed words give two rows, and an empty list applies no
        // filter and returns all 38.
        assertEquals(2, db.getDataByWordsFromDatabase(Arrays.asList("apple", "book")).size());
        assertEquals(38, db.getDataByWordsFromDatabase(Collections.<String>emptyList()).size());
        HashMap<String, String> prefix = new HashMap<>();
        prefix.put("word", "a");
        // Prefix search over the whole table, sorted by word; absent is missing because id 5 now
        // holds eagle.
        RealmResults<Word> startingWithA = db.getDataFromDatabase(prefix, true);
        assertEquals(Arrays.asList("abandon", "ability", "able", "about", "accept", "answer", "apple"),
                startingWithA.stream().map(Word::getWord).collect(java.util.stream.Collectors.toList()));
        prefix.put("word", "Ab");
        // The same map applied within the earlier result: case-insensitive "Ab" keeps four of the
        // seven, the case-sensitive form none, as all seven are lowercase.
        assertEquals(4, db.getDataFromDatabase(startingWithA, prefix, false).size());
        assertEquals(0, db.getDataFromDatabase(startingWithA, prefix, true).size());

        // Favourites are written to the file; text that is no number applies neither list.
        db.updateFavorite(Arrays.asList("1", "2"), Collections.<String>emptyList());
        db.updateFavorite(Collections.singletonList("3"), Collections.singletonList("1"));
        assertEquals(2, favoritesInFile());
        assertEquals(2, db.getDataFromDatabase(where("isFavorite", true), null, false, true).size());
        try {
            db.updateFavorite(Collections.singletonList("4"), Collections.singletonList("x"));
            fail("an id that is no number must throw");
        } catch (NumberFormatException expected) {
            // Asserted inside the catch, so the check runs only once the exception has come.
            assertFalse(db.getDataFromDatabase(where("id", 4), null, false, true).get(0).isFavorite());
        }

        // Deletes by object id; dict000001 belongs to abandon, which the next query confirms is
        // gone.
        db.deleteWordByObjectId("dict000001");
        assertEquals(0, db.getDataFromDatabase(where("word", "abandon"), null, false, true).size());
        db.deleteFavoriteById(7);
        assertEquals(0, db.getFavorite(-1).size());
        // The file holds one header line and one line per row: 38 words less abandon, with the
        // favourite row for id 7 deleted, leave 37.
        assertEquals(37, Files.readAllLines(dictionary().toPath()).size() - 1);
    }

    @Test
    public void olderFileIsMigratedOrNeedsAMigration() throws Exception {
        launch();
        // A version-1 file in the same line format: two words, neither flagged, and a separate
        // Favorite row naming moon by id 2.
        String oldFile = "realm-stand-in version 1\n"
                + "com.dalneVan.db.models.Word\tid=1\tword=sun\tmeaning=x\tisFavorite=false\n"
                + "com.dalneVan.db.models.Word\tid=2\tword=moon\tmeaning=y\tisFavorite=false\n"
                + "com.dalneVan.db.models.Favorite\tid=2\tword=moon\n";
        Files.write(dictionary().toPath(), oldFile.getBytes(StandardCharsets.UTF_8));
        DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
        // Opening it through DBHelper migrates it, after which moon is the one favourite: the old
        // Favorite row has become the isFavorite flag.
        RealmResults<Word> favorites = db.getDataFromDatabase(where("isFavorite", true), null, false, true);
        assertEquals("moon", favorites.get(0).getWord());
        assertEquals(1, favorites.size());
        // The rewritten header records the new schema version.
        assertTrue(Files.readAllLines(dictionary().toPath()).get(0).endsWith("version 2"));

        File old = new File(files(), "old.realm");
        Files.write(old.toPath(), oldFile.getBytes(StandardCharsets.UTF_8));
        // A version-2 configuration with no Migration cannot open the version-1 copy, so
        // getDefaultInstance must throw.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder(RuntimeEnvironment.getApplication())
                .name("old.realm").schemaVersion(2).build());
        try {
            Realm.getDefaultInstance();
            fail("an older file with no migration must not open");
        } catch (RealmMigrationNeededException expected) {
            // DBHelper's configuration again, for the rest of the app
            Realm.setDefaultConfiguration(new RealmConfiguration.Builder(RuntimeEnvironment.getApplication())
                    .name("gujarati.realm").schemaVersion(2).migration(new Migration()).build());
        }
    }

    @Test
    public void importsGujaratiJsonAndReportsDatabaseSize() throws Exception {
        launch();
        KozaApplication app = KozaApplication.getInstance();
        app.initDatabase();
        // Two records with keys in different orders; the import reads fields by name, storing name
        // as the word and keeping objectId and meaning.
        String json = "[{\"objectId\":\"j1\",\"name\":\"moonlight\",\"meaning\":\"ચાંદની\"},"
                + "{\"meaning\":\"તારો\",\"name\":\"star\",\"objectId\":\"j2\"}]";
        // The import reads Gujarati.json from the root of external storage.
        Files.write(new File(Environment.getExternalStorageDirectory(), "Gujarati.json").toPath(),
                json.getBytes(StandardCharsets.UTF_8));
        app.loadJSONFromAsset();
        DBHelper db = DBHelper.getInstance(app);
        List<Word> star = db.getDataFromDatabase(where("word", "star"), null, false, true);
        assertEquals("j2", star.get(0).getObjectId());
        assertEquals("તારો", star.get(0).getMeaning());
        // 37 shipped words plus the two imported ones.
        assertEquals(39, db.getDataFromDatabase(null, null, false, false).size());

        // Size is whole kilobytes by integer division, so a 2047-byte file reports 1; a missing
        // file reports -1.
        assertEquals(dictionary().length() / 1024, app.getDatabaseSize());
        dictionary().delete();
        assertEquals(-1, app.getDatabaseSize());

        // A 64-byte buffer that starts with the bytes of BuildConfig.COMPANY and ends in a zero
        // byte.
        byte[] company = app.getCompanyName();
        assertEquals(64, company.length);
        assertArrayEquals(BuildConfig.COMPANY.getBytes(), Arrays.copyOf(company, BuildConfig.COMPANY.length()));
        assertEquals(0, company[63]);
    }
}
