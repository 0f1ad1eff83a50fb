/*
 * Checks how CCPushService turns pushed messages and local timers into notifications, and what a
 * click on one does. Messages come from the test server, while silent windows and timers are set
 * by command intents 6, 4 and 5. Clicks are replayed by starting the service with a notification's
 * click intent, which carries command 3.
 */
package com.cocos.push.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

public class NotificationTest extends PushTestBase {

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    // the click intents of the shown notifications, the foreground one left out
    private List<Intent> clicks() {
        List<Intent> clicks = new ArrayList<>();
        for (Notification n : notifications().getAllNotifications()) {
            Intent click = shadowOf(n.contentIntent).getSavedIntent();
            if (click.hasExtra("command")) {
                clicks.add(click);
            }
        }
        return clicks;
    }

    /**
     * Returns the first shown click intent whose string extra key equals value, or null when none
     * does.
     */
    private Intent click(String key, String value) {
        return clicks().stream().filter(i -> value.equals(i.getStringExtra(key))).findFirst().orElse(null);
    }

    /**
     * extra is spliced in before the closing brace, so it must begin with a comma or be empty.
     */
    private void push(String msgId, String pkg, String extra) {
        server.push("{\"msgId\":\"" + msgId + "\",\"package\":\"" + pkg + "\",\"title\":\"T\",\"text\":\"X\"" + extra + "}");
    }

    @Test
    public void pushedMessagesShowOnceAndHoldBackInSilentTime() throws Exception {
        ServiceController<CCPushService> service = start(command(-1));
        waitReady();
        push("m1", "com.a", ",\"notifyOnClickOpenUrl\":\"example.org\",\"notifyOnClickConfirm\":false");
        // The second m1 is ignored, so m1 shows once.
        push("m1", "com.a", "");
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The window runs from the previous hour at :00 to the next hour at :59, so it always
        // holds the current time. At 10 it is 9:00 to 11:59, minutes 540 to 719. At 0 it is 23:00
        // to 1:59, with start 1380 above end 119, a window that wraps past midnight.
        service.withIntent(command(6).putExtra("package", "com.b").putExtra("silentTimeOperateType", 1)
                .putExtra("silentTime", new int[] {(hour + 23) % 24, 0, (hour + 1) % 24, 59})).startCommand(0, 2);
        push("m2", "com.b", "");
        push("m3", "com.a", "");
        // m2 is held back for com.b, so only m1 and m3 show.
        waitFor(() -> clicks().size() == 2);
        Intent click = click("msgId", "m1");
        assertEquals(3, click.getIntExtra("command", -1));
        assertEquals("m1", click.getStringExtra("msgId"));
        assertEquals("com.a", click.getStringExtra("package"));
        assertEquals("example.org", click.getStringExtra("notifyOnClickOpenUrl"));
        assertFalse(click.getBooleanExtra("notifyOnClickConfirm", true));
        assertNotNull(click("msgId", "m3"));

        // Cancelling the window with type 2 lets m4 show as the third notification.
        service.withIntent(command(6).putExtra("package", "com.b").putExtra("silentTimeOperateType", 2)).startCommand(0, 3);
        push("m4", "com.b", "");
        waitFor(() -> clicks().size() == 3);
    }

    @Test
    public void clickOpensUrlOrAppAndIsReported() throws Exception {
        ServiceController<CCPushService> service = start(command(-1));
        waitReady();
        push("m1", "com.a", ",\"notifyOnClickOpenUrl\":\"example.org\",\"notifyOnClickConfirm\":false");
        waitFor(() -> clicks().size() == 1);
        service.withIntent(clicks().get(0)).startCommand(0, 2);
        assertEquals(0, clicks().size());
        assertEquals("http://example.org", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(server.await(1007, 5000).data.contains("m1"));

        // Without notifyOnClickConfirm the url waits for the dialog's positive button; with it set
        // to false the url opens at once, and https is kept.
        service.withIntent(command(3).putExtra("notifyOnClickOpenUrl", "http://example.org/c")).startCommand(0, 3);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否允许打开链接？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://example.org/c", shadowOf(app).getNextStartedActivity().getDataString());
        service.withIntent(command(3).putExtra("notifyOnClickOpenUrl", "https://example.org/s").putExtra("notifyOnClickConfirm", false)).startCommand(0, 5);
        assertEquals("https://example.org/s", shadowOf(app).getNextStartedActivity().getDataString());

        // A local timer click launches AppActivity with its customParam, and params that are not
        // JSON arrive as {}.
        service.withIntent(command(3).putExtra("isLocalTimer", true).putExtra("customParam", "cp")
                .putExtra("package", app.getPackageName()).putExtra("params", "not json")).startCommand(0, 4);
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals("org.cocos2dx.cpp.AppActivity", launch.getComponent().getClassName());
        assertEquals("cp", launch.getStringExtra("customParam"));
        assertEquals("{}", launch.getStringExtra("params"));
    }

    /**
     * Builds a command 4 or 5 intent for package com.a with a customParam, a title, a due time in
     * ms and timeoutAvailable.
     */
    private Intent timer(int command, String customParam, long time, boolean timeoutAvailable) {
        return command(command).putExtra("package", "com.a").putExtra("customParam", customParam).putExtra("notifyTitle", "T")
                .putExtra("time", time).putExtra("timeoutAvailable", timeoutAvailable);
    }

    @Test
    public void localTimersFireAndSurviveRestart() throws Exception {
        long now = System.currentTimeMillis();
        // d is due in a minute; f and g are due in 300 ms, but only f is allowed to fire late.
        ServiceController<CCPushService> service = start(timer(4, "d", now + 60000, false));
        service.withIntent(timer(4, "f", now + 300, true)).startCommand(0, 2);
        service.withIntent(timer(4, "g", now + 300, false)).startCommand(0, 3);
        // After 400 ms both f and g are overdue. Once the service is started again, only f is
        // shown, marked as a local timer.
        Thread.sleep(400);
        start(command(-1));
        assertEquals(1, clicks().size());
        assertTrue(click("customParam", "f").getBooleanExtra("isLocalTimer", false));
        // 61 seconds later d fires too, for two notifications in all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertNotNull(click("customParam", "d"));
        assertEquals(2, clicks().size());
    }

    @Test
    public void localTimersCancelOneOrAllOfAPackage() {
        long time = System.currentTimeMillis() + 60000;
        ServiceController<CCPushService> service = start(timer(4, "d", time, false));
        service.withIntent(timer(4, "e", time, false)).startCommand(0, 2);
        // Cancel type 1 removes only the timer whose customParam is d, so e still fires.
        service.withIntent(timer(5, "d", time, false).putExtra("localTimerCancelType", 1)).startCommand(0, 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertNotNull(click("customParam", "e"));
        service.withIntent(timer(4, "h", time + 60000, false)).startCommand(0, 4);
        // Cancel type 2 removes every timer of com.a, so h never shows and the count stays at 1.
        service.withIntent(command(5).putExtra("package", "com.a").putExtra("localTimerCancelType", 2)).startCommand(0, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(1, clicks().size());
    }
}
