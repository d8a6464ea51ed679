/*
 * Gives the current time as a Date or a Calendar and turns a stored last-sync timestamp into a
 * string for display.
 */
package com.server.auditor.ssh.client.utils;

import com.server.auditor.ssh.client.synchronization.SyncConstants$LastSyncTime;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

    public static Date getCurentDate() {
        return new Date();
    }

    public static Calendar getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getCurentDate());
        return calendar;
    }

    /**
     * Parses the text with sLastSyncFormat and, when its DAY_OF_YEAR matches today's, reformats it
     * with sLastSyncFomratToday; otherwise, and when parsing fails, returns the input unchanged.
     * The year itself is not compared.
     */
    public static String getLastSyncLocalTime(String gmtDate) {
        try {
            Date date = SyncConstants$LastSyncTime.sLastSyncFormat.parse(gmtDate);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            if(calendar.get(Calendar.DAY_OF_YEAR) == getCurrentDate().get(Calendar.DAY_OF_YEAR))
                return SyncConstants$LastSyncTime.sLastSyncFomratToday.format(date);

        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        return gmtDate;
    }
}
