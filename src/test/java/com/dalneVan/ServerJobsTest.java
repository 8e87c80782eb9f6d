/*
 * Runs features that talk to a local Parse server seeded with test data: the word of the day on
 * Home, requested words on the Trends page, the Word model's find, get and sync calls, failed
 * fetches, start-up config, Volley requests and the event bus. The rest helper reaches the same
 * server over HTTP with the master key, both to inspect stored rows and to change data or class
 * permissions mid-test. Server work completes asynchronously, so checks poll with waitFor.
 * Permission changes made with allowFind are undone in a finally block because other tests read
 * the same classes.
 */
package com.dalneVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.dalneVan.activities.MainActivity;
import com.dalneVan.helpers.Utils;
import com.dalneVan.helpers.models.Word;
import com.dalneVan.helpers.receivers.WOTDAlarmReceiver;
import com.google.android.gms.ads.AdView;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

public class ServerJobsTest extends AppTestCase {

    /** A call to the local server with its master key, as the seeding does. */
    static String rest(String method, String path, String body) throws Exception {
        // path is relative to the server's parse mount; the master key header bypasses class-level
        // permissions, which is how schemas can be edited.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", "YOUR_PARSE_APPLICATION_ID");
        connection.setRequestProperty("X-Parse-Master-Key", "LOCAL_TEST_MASTER_KEY");
        // A null body sends no payload, as for GET.
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws on an error status, so a failed call surfaces as an IOException;
        // with \A as delimiter, next() returns the whole body.
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    @Test
    public void homeHeaderShowsTheNewestWordOfTheDayThenTheCachedOne() {
        MainActivity main = launch().get();
        TextView word = (TextView) main.findViewById(R.id.txtWordOfTheDayEnglish);
        // The header fills once the fetch completes, and today's date in Utils.SIMPLE_DATE_FORMAT
        // is stored.
        waitFor("word of the day", () -> "serendipity".equals(word.getText().toString()));
        assertEquals("સુખદ સંયોગ", ((TextView) main.findViewById(R.id.txtWordOfTheDayTargetLanguage)).getText().toString());
        assertEquals(Utils.SIMPLE_DATE_FORMAT.format(Calendar.getInstance().getTime()),
                Prefs.getString(Utils.KEY_INTENT_WORD_FOR_THE_DAY, null));

        // With today's date already stored, the next launch shows the cached word rather than the
        // server's.
        Prefs.putString(Utils.KEY_INTENT_WORD_OF_THE_DAY, "cached");
        MainActivity again = launch().get();
        assertEquals("cached", ((TextView) again.findViewById(R.id.txtWordOfTheDayEnglish)).getText().toString());
    }

    /** Searches a word that the dictionary lacks and requests it, then leaves Home and comes back. */
    private static void request(MainActivity main, String word) {
        // Submitting a missing word shows the no-result panel, whose web button files the request.
        MainScreenTest.search(main, word, true);
        main.findViewById(R.id.btnSearchOnWeb).performClick();
        assertEquals(main.getString(R.string.request_submitted_message, word), ShadowToast.getTextOfLatestToast());
        // Going to the Trends page and back returns to Home, so the next call can search again.
        main.displayView(4);
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void requestedWordsShowOnTheTrendsPageMostRequestedFirst() throws Exception {
        MainActivity main = launch().get();
        request(main, "quokka");
        request(main, "axolotl");
        request(main, "quokka");
        // The where clause is URL-encoded JSON selecting the quokka row; two requests for one word
        // raise its count to 2 instead of adding a row.
        waitFor("the requests", () -> {
            try {
                return rest("GET", "classes/TrendingQueries?where=%7B%22word%22:%22quokka%22%7D", null).contains("\"count\":2")
                        && rest("GET", "classes/TrendingQueries", null).contains("axolotl");
            } catch (Exception e) {
                return false;
            }
        });
        main.displayView(4);
        ListView trends = (ListView) main.findViewById(android.R.id.list);
        waitFor("the trends", () -> trends.getAdapter() != null);
        List<Object> shown = new ArrayList<>();
        for (int i = 0; i < trends.getAdapter().getCount(); i++) {
            shown.add(trends.getAdapter().getItem(i));
        }
        // Trends are listed by request count, highest first.
        assertEquals(Arrays.asList("quokka", "axolotl"), shown);
    }

    @Test
    public void wordModelFindsGetsAndSyncsOnlyChangedRows() throws Exception {
        launch();
        List<Word> found = new ArrayList<>();
        // The server holds three Word rows; found rows carry server metadata such as updatedAt.
        Word.findInBackground((words, e) -> found.addAll(words));
        waitFor("the words", () -> found.size() == 3);
        assertNotNull(found.get(0).getUpdatedAt());

        String moonId = found.stream().filter(w -> w.getWord().equals("moon")).findFirst().get().getObjectId();
        String[] got = new String[1];
        // getWordMeaning returns the row's meaning.
        Word.getInBackground(moonId, (word, e) -> got[0] = word.getWordMeaning());
        waitFor("moon", () -> got[0] != null);
        assertEquals("ચંદ્ર", got[0]);

        List<String> synced = new ArrayList<>();
        // The first sync returns every row and stores a last-synced stamp in place of the default.
        Word.syncWords((words, e) -> words.forEach(w -> synced.add(w.getWord())));
        waitFor("the first sync", () -> synced.size() == 3);
        String stamp = Prefs.getString(Utils.KEY_INTENT_LAST_SYNCED_ON, null);
        assertFalse(Utils.DEFAULT_LAST_SYNCED.equals(stamp));

        // The sleep puts the server's update time more than a second after the stored stamp, so
        // the second sync sees the row as changed.
        Thread.sleep(1100);
        rest("PUT", "classes/Word/" + moonId, "{\"meaning\":\"ચાંદો\"}");
        synced.clear();
        Word.syncWords((words, e) -> words.forEach(w -> synced.add(w.getWord())));
        waitFor("the second sync", () -> !synced.isEmpty());
        // Only moon changed after the stamp, so only moon comes back.
        assertEquals(Arrays.asList("moon"), synced);
    }

    /** Lets clients find the rows of a server class, or forbids it. */
    private static void allowFind(String className, boolean allow) throws Exception {
        // find is open to every client or, with an empty map, to none; all other operations stay
        // open to everyone.
        String everyone = "{\"*\":true}";
        rest("PUT", "schemas/" + className, "{\"classLevelPermissions\":{\"find\":" + (allow ? everyone : "{}")
                + ",\"get\":" + everyone + ",\"count\":" + everyone + ",\"create\":" + everyone + ",\"update\":"
                + everyone + ",\"delete\":" + everyone + ",\"addField\":" + everyone + "}}");
    }

    @Test
    public void failedFetchesReachTheirCallers() throws Exception {
        // Both classes are closed to find, so client queries fail while get and count still work.
        allowFind("Word", false);
        allowFind("WordOfTheDay", false);
        try {
            ParseException[] error = new ParseException[1];
            Word.findInBackground((words, e) -> error[0] = e);
            waitFor("the error", () -> error[0] != null);
            // The forbidden find reaches the callback as a ParseException with
            // OPERATION_FORBIDDEN.
            assertEquals(ParseException.OPERATION_FORBIDDEN, error[0].getCode());

            Application app = RuntimeEnvironment.getApplication();
            // The word-of-the-day receiver still logs completion after its failed fetch and posts
            // no notification.
            new WOTDAlarmReceiver().onReceive(app, new Intent());
            waitFor("the fetch", () -> ShadowLog.getLogsForTag(Utils.TAG).stream()
                    .anyMatch(log -> log.msg.contains("fetching wotd complete")));
            assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        } finally {
            allowFind("Word", true);
            allowFind("WordOfTheDay", true);
        }
    }

    @Test
    public void startReachesTheServerAndConfigShowsTheBanner() {
        launch();
        // Start-up loads the server config, signs in an anonymous user and saves the installation.
        waitFor("the config", () -> KozaApplication.appConfig.isAdmobGlobalEnabled());
        waitFor("the anonymous user", () -> ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().isAuthenticated());
        waitFor("the installation", () -> ParseInstallation.getCurrentInstallation().getObjectId() != null);

        // A second launch builds Home after the config has arrived, so the banner holds an AdView.
        MainActivity main = launch().get();
        ViewGroup banner = (ViewGroup) main.findViewById(R.id.adViewMain);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        // The stand-in loads no ad, so the placeholder hides again.
        assertEquals(android.view.View.GONE, banner.getVisibility());
    }

    /**
     * Records each String the event bus delivers to its public onEvent method.
     */
    public static class Subscriber {
        final List<String> events = new ArrayList<>();

        public void onEvent(String event) {
            events.add(event);
        }
    }

    @Test
    public void volleyFetchesLocalUrlsAndEventBusDelivers() {
        launch();
        KozaApplication app = KozaApplication.getInstance();
        List<String> responses = new ArrayList<>();
        Response.Listener<String> listener = responses::add;
        // This request is cancelled by tag before it can complete, so its listener must not add
        // "cancelled"; only the two later requests reach responses.
        app.addToRequestQueue(new StringRequest("http://127.0.0.1:1337/parse/health", r -> responses.add("cancelled"), null), "cancel-me");
        app.cancelPendingRequests("cancel-me");
        // Both an empty tag and the untagged overload still send their request.
        app.addToRequestQueue(new StringRequest("http://127.0.0.1:1337/parse/health", listener, null), "");
        app.addToRequestQueue(new StringRequest("http://127.0.0.1:1337/parse/health", listener, null));
        waitFor("the responses", () -> responses.size() == 2);
        // The health endpoint's body contains ok.
        assertTrue(responses.get(0).contains("ok"));
        assertNotNull(app.getImageLoader());

        Subscriber subscriber = new Subscriber();
        app.getEventBus().register(subscriber);
        // events is checked right after post, so delivery has to happen before post returns.
        app.getEventBus().post("posted");
        app.getEventBus().unregister(subscriber);
        assertEquals(Arrays.asList("posted"), subscriber.events);
    }
}
