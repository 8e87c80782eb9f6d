/*
 * Provides the home screen widget showing the word of the day. onUpdate builds one view per widget
 * with search and share buttons whose intents broadcast back to this same class, where onReceive
 * matches the action and logs the click. The word, its HTML meaning and the date line come from
 * preferences and are pushed only when the stored date equals today's date.
 */
package com.dalneVan.activities;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.widget.RemoteViews;

import com.dalneVan.R;
import com.dalneVan.helpers.Utils;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.Calendar;

public class HomeScreenWidget extends AppWidgetProvider
{
    /**
     * Custom actions that let onReceive tell the two button clicks apart.
     */
    private static final String SEARCH_CLICKED = "KZ_WIDGET_SEARCH_CLICK";
    private static final String SHARE_CLICKED = "KZ_WIDGET_SHARE_CLICK";

    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        // Per widget update
        final int N = appWidgetIds.length;
        for (int i = 0; i < N; i++)
        {
            Log.i(Utils.TAG, "Updating widget index = " + i);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.home_screen_widget);
            remoteViews.setOnClickPendingIntent(R.id.ivWidgetSearch, getPendingSelfIntent(context, SEARCH_CLICKED));
            remoteViews.setOnClickPendingIntent(R.id.ivWidgetShare, getPendingSelfIntent(context, SHARE_CLICKED));

            // updateAppWidget pushes the views only when today's word is stored, so otherwise the
            // click intents set above are not applied on this pass.
            updateAppWidget(context, appWidgetManager, appWidgetIds[i], remoteViews);
        }
    }



    public void onEnabled(Context context)
    {

    }

    public void onDisabled(Context context)
    {

    }

    public void onReceive(Context context, Intent intent)
    {
        // The superclass handles the standard widget broadcasts, which is how onUpdate gets
        // called.
        super.onReceive(context, intent);
        Log.i(Utils.TAG, "onClick Trigger with action =  " + intent.getAction());
        if (SEARCH_CLICKED.equals(intent.getAction()))
        {
            Log.i(Utils.TAG, "Search clicked from widget.");
        }
        else if (SHARE_CLICKED.equals(intent.getAction()))
        {
            Log.i(Utils.TAG, "Share clicked from widget.");
        }
    }

    protected PendingIntent getPendingSelfIntent(Context context, String action)
    {
        // An explicit intent directed at the current class (the "self").
        Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        // Both actions use request code 0, but their intents differ by action, so they yield two
        // separate PendingIntents.
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views)
    {
        Log.i(Utils.TAG, "Updating widget");
        String wordOfTheDayDate = Prefs.getString(Utils.KEY_INTENT_WORD_FOR_THE_DAY, null);
        if (wordOfTheDayDate != null)
        {
            Calendar currentCalender = Calendar.getInstance();
            String currentDate = Utils.SIMPLE_DATE_FORMAT.format(currentCalender.getTime());

            // A stored date from an earlier day fails this check, and the widget then keeps
            // whatever it showed before.
            if (currentDate.equalsIgnoreCase(wordOfTheDayDate))
            {
                String wordOfTheDay = Prefs.getString(Utils.KEY_INTENT_WORD_OF_THE_DAY, null);
                String wordOfTheDayMeaning = Prefs.getString(Utils.KEY_INTENT_WORD_FOR_THE_DAY_MEANING, null);

                views.setTextViewText(R.id.widgetTextWOTD, wordOfTheDay);
                // The meaning is stored as HTML and rendered as styled text.
                views.setTextViewText(R.id.widgetTextWOTDMeaning, Html.fromHtml(wordOfTheDayMeaning));
                views.setTextViewText(R.id.widgetTextWOTDDate, "WORD OF THE DAY - " + Utils.DATE_FORMAT_WITH_DAY_OF_WEEK.format(currentCalender.getTime()).toUpperCase());
                // Instruct the widget manager to update the widget
                appWidgetManager.updateAppWidget(appWidgetId, views);
            }
        }
    }
}
