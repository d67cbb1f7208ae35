/*
 * Adds an event with an alarm to the device calendar through the calendar content provider.
 * addReminder first looks up a calendar id, taken from the first row the calendars table returns.
 * If there is none, it shows a toast and stops. Otherwise it inserts a ten-minute event, then
 * inserts a reminder row tied to the new event's id. Each failed step ends the call silently.
 */
package com.jaldania.buyerapp.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

public class CalendarReminder {
    private static String calendarsUri = "content://com.android.calendar/calendars";
    private static String eventsUri = "content://com.android.calendar/events";
    private static String remindersUri = "content://com.android.calendar/reminders";

    private static String accountName = "remindme";
    private static String accountEmail = "REMINDME@remindme.example";
    private static String accountPackage = "com.android.remindme";
    private static String accountLabel = "REMINDME账户";

    /**
     * Returns the id from queryCalendarId, or -1 after showing a toast; callers treat any negative
     * value as "no calendar".
     */
    private static int ensureCalendarId(Context context) {
        int calendarId = queryCalendarId(context);
        if (calendarId < 0) {
            Toast.makeText(context, "本地没有日历账户，无法设置提醒", Toast.LENGTH_SHORT).show();
            calendarId = -1;
        }
        return calendarId;
    }

    /**
     * A null cursor, an empty result or any exception while reading gives -1, and the cursor is
     * closed whenever it was opened.
     */
    private static int queryCalendarId(Context context) {
        Cursor cursor = context.getContentResolver().query(Uri.parse(calendarsUri), null, null, null, null);
        if (cursor == null) {
            return -1;
        }
        try {
            if (cursor.getCount() <= 0) return -1;
            cursor.moveToFirst();
            return cursor.getInt(cursor.getColumnIndex("_id"));
        } catch (Exception e) {
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * @param reminder    提醒天数
     */
    public static void addReminder(Context context, String title, String description, long time, int reminder) {
        if (context == null) return;
        // This may show a toast, so it must run where the context can show UI.
        int calendarId = ensureCalendarId(context);
        if (calendarId < 0) {
            return;
        }

        // The Calendar and Date round trip leaves start equal to time; end adds 10 minutes, so
        // time 1,000,000 ms gives end 1,600,000 ms.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        Date beginDate = calendar.getTime();
        long start = beginDate.getTime();

        calendar.setTimeInMillis(start + 10 * 60 * 1000);
        Date endDate = calendar.getTime();
        long end = endDate.getTime();
        ContentValues event = new ContentValues();
        event.put("title", title);
        event.put("description", description);
        // 插入账户的id
        event.put("calendar_id", calendarId);
        event.put("dtstart", start);
        event.put("dtend", end);
        event.put("hasAlarm", 1);// 设置有闹铃提醒
        // The event's time zone is fixed rather than taken from the device.
        event.put("eventTimezone", "Asia/Shanghai");

        ContentResolver cr = context.getContentResolver();
        Uri newEvent = cr.insert(Uri.parse(eventsUri), event);
        // If the event row was not created, no reminder is added.
        if(newEvent == null)
            return;
        ContentValues values = new ContentValues();
        // parseId reads the numeric id at the end of the URI returned for the new event.
        values.put("event_id", ContentUris.parseId(newEvent));
        // reminder is a count of days, turned into minutes before the start: 1 day gives 1440 and
        // 3 days give 4320.
        values.put("minutes", reminder * 24 * 60);

        // In CalendarContract.Reminders, method 1 is METHOD_ALERT.
        values.put("method", 1);
        Uri newReminder = cr.insert(Uri.parse(remindersUri), values);
        if (newReminder == null) {
            return;
        }
    }
}
