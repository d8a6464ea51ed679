/*
 * Holds two shared date formats fixed to the US locale, so digits and layout don't follow the
 * device language. The second one gives hours and minutes on a 24-hour clock, such as 14:05.
 */
package com.server.auditor.ssh.client.synchronization;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Formats of the last sync time shown to the user: the full time, and the time of day alone for a
 * sync made today.
 */
public class SyncConstants$LastSyncTime {

    public static DateFormat sLastSyncFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    public static DateFormat sLastSyncFomratToday = new SimpleDateFormat("HH:mm", Locale.US);
}
