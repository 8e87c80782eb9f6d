/*
 * Builds its layout in code: a label, a 24-hour TimePicker and a Save button. When created, it
 * restores the picker and label from the saved time string. Save writes the chosen time back and
 * schedules a daily repeating alarm, starting at the next time that time of day comes round.
 */
package com.dalneVan.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dalneVan.R;
import com.dalneVan.helpers.Utils;
import com.dalneVan.helpers.receivers.WOTDAlarmReceiver;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.Calendar;
import java.util.Locale;

/**
 * The time of the word-of-the-day notification: stored as "HH:mm" under
 * Utils.KEY_WOTD_NOTIFICATION_TIME, with a daily alarm for WOTDAlarmReceiver at that time.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener
{
    private TimePicker timePicker;
    private TextView txtNotificationTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        txtNotificationTime = new TextView(getActivity());
        timePicker = new TimePicker(getActivity());
        timePicker.setIs24HourView(true);
        Button btnSave = new Button(getActivity());
        btnSave.setText(R.string.save);
        btnSave.setOnClickListener(this);
        layout.addView(txtNotificationTime);
        layout.addView(timePicker);
        layout.addView(btnSave);
        // With no saved time, the picker keeps its default and the label stays empty.
        String time = Prefs.getString(Utils.KEY_WOTD_NOTIFICATION_TIME, null);
        if (time != null)
        {
            // Parses the "HH:mm" form that onClick writes: characters 0–1 are the hour and
            // characters from 3 on are the minute. For example, "07:30" gives 7 and 30.
            timePicker.setCurrentHour(Integer.parseInt(time.substring(0, 2)));
            timePicker.setCurrentMinute(Integer.parseInt(time.substring(3)));
            txtNotificationTime.setText(getString(R.string.notification_time, time));
        }
        return layout;
    }

    @Override
    public void onClick(View view)
    {
        int hour = timePicker.getCurrentHour();
        int minute = timePicker.getCurrentMinute();
        // Locale.US with %02d keeps ASCII digits and two-digit fields, so the string has the fixed
        // form that onCreateView parses.
        String time = String.format(Locale.US, "%02d:%02d", hour, minute);
        Prefs.putString(Utils.KEY_WOTD_NOTIFICATION_TIME, time);
        txtNotificationTime.setText(getString(R.string.notification_time, time));

        Calendar nextAlarm = Calendar.getInstance();
        nextAlarm.set(Calendar.HOUR_OF_DAY, hour);
        nextAlarm.set(Calendar.MINUTE, minute);
        // Zeroing seconds and milliseconds makes the alarm fire exactly on the minute.
        nextAlarm.set(Calendar.SECOND, 0);
        nextAlarm.set(Calendar.MILLISECOND, 0);
        // A time that is now or already past today moves to tomorrow. For example, saving 08:00 at
        // 09:15 schedules the first alarm for 08:00 the next day.
        if (!nextAlarm.after(Calendar.getInstance()))
        {
            nextAlarm.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Request code 0 and the same intent give the same PendingIntent on every save, so
        // setRepeating replaces the earlier alarm instead of adding another.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(getActivity(), 0,
                new Intent(getActivity(), WOTDAlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device, and the alarm then repeats every
        // INTERVAL_DAY.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nextAlarm.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);
    }
}
