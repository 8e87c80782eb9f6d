/*
 * Drives the app under Robolectric through three behaviours: saving a notification time on the
 * settings page and the daily alarm it schedules, the home-screen widget filled from stored
 * preferences, and two static pages plus the receiver registered for connectivity changes. Pages
 * of MainActivity are switched with displayView, and the main looper is idled before
 * container_body is read. State passes between steps through Prefs, which the settings save
 * writes, the alarm's work writes and the widget test fills beforehand. Activity launch and
 * waiting come from AppTestCase.
 */
package com.dalneVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dalneVan.activities.HomeScreenWidget;
import com.dalneVan.activities.MainActivity;
import com.dalneVan.helpers.Utils;
import com.dalneVan.helpers.receivers.InternetAvailableBroadCastReceiver;
import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

public class SettingsNotificationWidgetTest extends AppTestCase {

    /**
     * Depth-first, pre-order search that returns the first view of the given type, the root itself
     * included, or null when nothing matches; subclasses count, so a Button also matches a
     * TextView search.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Idling the main looper lets work posted by displayView run, so container_body holds the
     * requested page when it is returned.
     */
    private static View page(MainActivity main, int position) {
        main.displayView(position);
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.container_body);
    }

    @Test
    public void chosenTimeIsStoredAndTheDailyAlarmNotifiesTheWordOfTheDay() throws Exception {
        MainActivity main = launch().get();
        // Position 6 is read by child index: a TimePicker at index 1 and, at index 2, a Button
        // whose click stores the time, so reordering that layout breaks these casts.
        ViewGroup settings = (ViewGroup) ((ViewGroup) page(main, 6)).getChildAt(0);
        TimePicker picker = (TimePicker) settings.getChildAt(1);
        picker.setCurrentHour(7);
        picker.setCurrentMinute(30);
        ((Button) settings.getChildAt(2)).performClick();
        // The time is stored zero-padded as HH:mm, so hour 7 and minute 30 give "07:30".
        assertEquals("07:30", Prefs.getString(Utils.KEY_WOTD_NOTIFICATION_TIME, null));

        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Together these asserts require the next 07:30 in local time, within one day from now: if
        // 07:30 has already passed today, the trigger falls tomorrow, and it repeats every
        // INTERVAL_DAY.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(7, next.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, next.get(Calendar.MINUTE));
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
        assertTrue(alarm.triggerAtTime <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

        // Switching to page 0 and back displays settings afresh, so the 07:30 label is checked
        // after a new display and not only after the click.
        page(main, 0);
        assertTrue(find(page(main, 6), TextView.class).getText().toString().contains("07:30"));

        // Sending the alarm's PendingIntent runs what the alarm would run; the notification is
        // awaited with waitFor rather than checked at once.
        alarm.operation.send();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("the notification", () -> shadowOf(notifications).size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // Title, tap target and the word saved under KEY_INTENT_WORD_OF_THE_DAY must all name the
        // same word.
        assertEquals("serendipity", shadowOf(notification).getContentTitle().toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("serendipity", Prefs.getString(Utils.KEY_INTENT_WORD_OF_THE_DAY, null));
    }

    @Test
    public void widgetShowsTodaysStoredWordOfTheDay() {
        // Word, meaning and a date key set to today in SIMPLE_DATE_FORMAT are stored before the
        // widget exists, so the widget has them when it is first filled.
        Prefs.putString(Utils.KEY_INTENT_WORD_OF_THE_DAY, "gratitude");
        Prefs.putString(Utils.KEY_INTENT_WORD_FOR_THE_DAY_MEANING, "કૃતજ્ઞતા");
        Prefs.putString(Utils.KEY_INTENT_WORD_FOR_THE_DAY, Utils.SIMPLE_DATE_FORMAT.format(Calendar.getInstance().getTime()));
        AppWidgetManager widgets = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        // createWidget makes a new widget id, runs the provider's update and inflates
        // home_screen_widget, so getViewFor shows what HomeScreenWidget set.
        int id = shadowOf(widgets).createWidget(HomeScreenWidget.class, R.layout.home_screen_widget);
        View widget = shadowOf(widgets).getViewFor(id);
        assertEquals("gratitude", ((TextView) widget.findViewById(R.id.widgetTextWOTD)).getText().toString());
        assertEquals("કૃતજ્ઞતા", ((TextView) widget.findViewById(R.id.widgetTextWOTDMeaning)).getText().toString());
        // Only the prefix is checked, so the date text after it is free to vary.
        assertTrue(((TextView) widget.findViewById(R.id.widgetTextWOTDDate)).getText().toString().startsWith("WORD OF THE DAY - "));
        // The search and share icons are only required to have some click handler, not a
        // particular target.
        assertTrue(widget.findViewById(R.id.ivWidgetSearch).hasOnClickListeners());
        assertTrue(widget.findViewById(R.id.ivWidgetShare).hasOnClickListeners());
    }

    @Test
    public void translatorsAndAboutPagesShowTheirTextAndConnectivityReaches() {
        MainActivity main = launch().get();
        // Positions 3 and 7 must show exactly these string resources in their first TextView
        // found.
        assertEquals(main.getString(R.string.translators_text), find(page(main, 3), TextView.class).getText().toString());
        assertEquals(main.getString(R.string.about_us_text), find(page(main, 7), TextView.class).getText().toString());

        // Only the registration is checked, by taking the first receiver registered for
        // CONNECTIVITY_ACTION; the intent is never broadcast.
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(change).get(0)
                instanceof InternetAvailableBroadCastReceiver);
    }
}
