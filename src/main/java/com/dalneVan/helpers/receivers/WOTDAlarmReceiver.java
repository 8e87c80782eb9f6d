/*
 * Shows a word-of-the-day notification when its broadcast arrives. If today's date, formatted with
 * SIMPLE_DATE_FORMAT, equals the stamp under KEY_INTENT_WORD_FOR_THE_DAY, the word saved under
 * KEY_INTENT_WORD_OF_THE_DAY is shown without a query. Otherwise WordOfTheDay.findInBackground is
 * called; the first result's word, plain-text meaning, image URL and today's stamp are saved, and
 * then the notification is shown. Errors and empty results are only logged.
 */
package com.dalneVan.helpers.receivers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;

import com.dalneVan.R;
import com.dalneVan.activities.MainActivity;
import com.dalneVan.helpers.Utils;
import com.dalneVan.helpers.models.WordOfTheDay;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.Calendar;
import java.util.List;

public class WOTDAlarmReceiver  extends BroadcastReceiver {
    /**
     * Notification id. It is raised after each notify, so a second notification from the same
     * receiver instance gets a new id instead of replacing the first.
     */
    int MID = 0;
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(Utils.TAG, "Recevied WOTD broadcast");

        String wordForTheDay = Prefs.getString(Utils.KEY_INTENT_WORD_FOR_THE_DAY, null);
        if(wordForTheDay != null){
            Calendar currentCalender = Calendar.getInstance();
            String currentDate = Utils.SIMPLE_DATE_FORMAT.format(currentCalender.getTime());
            // Both sides are dd/MM/yyyy strings, so a stamp stored on an earlier day fails the
            // match and forces a fresh fetch.
            if(currentDate.equalsIgnoreCase(wordForTheDay)){
                String wordOfTheDay = Prefs.getString(Utils.KEY_INTENT_WORD_OF_THE_DAY, null);
                showNotification(context, wordOfTheDay);
                return;
            }
        }
        FindCallback<WordOfTheDay> wordOfTheDayGetCallback =
                new FindCallback<WordOfTheDay>() {
                    @Override
                    public void done(List<WordOfTheDay> wordOfTheDay, ParseException e) {
                        Log.i(Utils.TAG, "onReceive: Notification: fetching wotd complete");
                        if (e != null) {
                            Log.e(Utils.TAG, "onReceive: Notification: fetching wotd failed", e);
                        } else if (wordOfTheDay.size() == 0) {
                            Log.e(Utils.TAG, "onReceive: Notification: WOTD List is blank!");
                        } else {
                            String word = wordOfTheDay.get(0).getWord();
                            // The word and the day stamp are saved in the same pass, which the
                            // shortcut above relies on to find a word that matches today's stamp.
                            Prefs.putString(Utils.KEY_INTENT_WORD_OF_THE_DAY, word);
                            Prefs.putString(Utils.KEY_INTENT_WORD_FOR_THE_DAY_MEANING,
                                                        Html.fromHtml(wordOfTheDay.get(0).getHtml()).toString());
                            Prefs.putString(Utils.KEY_INTENT_WORD_FOR_THE_DAY_IMAGE, wordOfTheDay.get(0).getImageUrl());
                            Prefs.putString(Utils.KEY_INTENT_WORD_FOR_THE_DAY,
                                    Utils.SIMPLE_DATE_FORMAT.format(Calendar.getInstance().getTime()));
                            showNotification(context, word);
                        }
                    }
                };

        WordOfTheDay.findInBackground(wordOfTheDayGetCallback);
    }

    private void showNotification(Context context, String word) {
// Gets an instance of the NotificationManager service
        NotificationManager mNotifyMgr =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
// Builds the notification and issues it.
        Intent notificationIntent = new Intent(context, MainActivity.class);
        // CLEAR_TOP means that when the notification is tapped, a running MainActivity is brought
        // to the top of its task and the activities above it are closed.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across notifications,
        // updating its extras instead of making a new one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        long when = System.currentTimeMillis();

        NotificationCompat.Builder mNotifyBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_noti)
                        .setContentTitle(word)
                        .setContentText("Koza - Word of the day")
                        .setSound(alarmSound)
                        .setAutoCancel(true)
                        .setWhen(when)
                        .setContentIntent(contentIntent)
                        .setVibrate(new long[]{1000});

        mNotifyMgr.notify(MID, mNotifyBuilder.build());
        MID++;
    }
}
