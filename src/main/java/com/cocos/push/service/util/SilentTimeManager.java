/*
 * Keeps one quiet window per package in private preferences, stored as minutes since midnight, and
 * tells whether the current local time falls inside it.
 */
package com.cocos.push.service.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

public final class SilentTimeManager {
    /**
     * Built from the first caller's context; contexts passed on later calls are ignored.
     */
    private static SilentTimeManager instance;
    private SharedPreferences prefs;

    private SilentTimeManager(Context context) {
        prefs = context.getSharedPreferences("cc_push_silent", Context.MODE_PRIVATE);
    }

    public static synchronized SilentTimeManager getInstance(Context context) {
        if (instance == null) {
            instance = new SilentTimeManager(context);
        }
        return instance;
    }

    // the package's window, from startHour:startMinute to endHour:endMinute
    public final void setSilentTime(String pkg, int startHour, int startMinute, int endHour, int endMinute) {
        // Times are stored as minute of the day, so 22:30 to 7:00 becomes start 1350 and end 420;
        // commit writes before returning.
        prefs.edit().putInt(pkg + "_start", startHour * 60 + startMinute)
                .putInt(pkg + "_end", endHour * 60 + endMinute).commit();
    }

    public final void cancelSilentTime(String pkg) {
        prefs.edit().remove(pkg + "_start").remove(pkg + "_end").commit();
    }

    // a window whose end is before its start runs over midnight
    public final boolean isInSilentTime(String pkg) {
        if (!prefs.contains(pkg + "_start")) {
            return false;
        }
        int start = prefs.getInt(pkg + "_start", 0);
        int end = prefs.getInt(pkg + "_end", 0);
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // Start is inclusive and end exclusive, so a start equal to its end never matches. Wrapped
        // example: start 1350, end 420, now 1:00 gives 60, which is below 420, so the package is
        // silent.
        if (start <= end) {
            return minute >= start && minute < end;
        }
        return minute >= start || minute < end;
    }
}
