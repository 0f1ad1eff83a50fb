/*
 * Keeps local notification timers for all packages, both in memory and as a JSON array in the
 * cc_push_timer preferences. Each task is posted on the main looper with itself as the token, so
 * cancelling removes exactly that callback. When it runs, the task leaves the list, shows its
 * notification, and the list is saved. start, addTask, cancelTask, cancelAllTasks and the timer
 * callback all synchronize on the manager, and each ends by writing the whole list back.
 */
package com.cocos.push.service.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.cocos.push.service.PushController;
import com.cocos.push.service.b.LocalTimerTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public final class LocalTimerManager {
    private static LocalTimerManager instance;
    private Context context;
    private SharedPreferences prefs;
    /**
     * Timers run on the main thread, separate from the push execute thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private List<LocalTimerTask> tasks = new ArrayList<LocalTimerTask>();
    /**
     * Counts up from 1 for each local notification shown, starting again in a new process, so ids
     * can repeat those of an earlier run.
     */
    private int notificationId = 0;

    private LocalTimerManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("cc_push_timer", Context.MODE_PRIVATE);
    }

    public static synchronized LocalTimerManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocalTimerManager(context);
        }
        return instance;
    }

    // loads the stored tasks; a missed one is shown only when it allows a timeout
    public final synchronized void start() {
        // start can run again; clearing pending callbacks and the list first keeps tasks from
        // being scheduled twice.
        handler.removeCallbacksAndMessages(null);
        tasks.clear();
        try {
            JSONArray array = new JSONArray(prefs.getString("tasks", "[]"));
            for (int i = 0; i < array.length(); i++) {
                LocalTimerTask task = LocalTimerTask.fromJson(array.getJSONObject(i));
                // Example: a task due 5 seconds ago with timeoutAvailable false is neither
                // scheduled nor shown, and the save at the end removes it from storage.
                if (task.getTime() > System.currentTimeMillis()) {
                    schedule(task);
                } else if (task.isTimeoutAvailable()) {
                    fire(task);
                }
            }
        } catch (Exception e) {
            PushLogger.error("LocalTimerManager.start failed. " + e);
        }
        save();
    }

    public final synchronized void addTask(LocalTimerTask task) {
        // Nothing checks for duplicates: a task equal by sameAs to one already held is scheduled
        // again, and cancelTask later removes both.
        schedule(task);
        save();
    }

    public final synchronized void cancelTask(LocalTimerTask task) {
        // Walking backwards keeps remove(i) from shifting entries not yet visited; every matching
        // task is cancelled, not only the first.
        for (int i = tasks.size() - 1; i >= 0; i--) {
            if (tasks.get(i).sameAs(task)) {
                handler.removeCallbacksAndMessages(tasks.remove(i));
            }
        }
        save();
    }

    public final synchronized void cancelAllTasks(String pkg) {
        for (int i = tasks.size() - 1; i >= 0; i--) {
            // pkg must not be null; tasks whose package is null are kept.
            if (pkg.equals(tasks.get(i).getPackageName())) {
                handler.removeCallbacksAndMessages(tasks.remove(i));
            }
        }
        save();
    }

    private void schedule(final LocalTimerTask task) {
        tasks.add(task);
        // postAtTime uses the uptime clock, so the wall-clock due time is converted; a task due in
        // 60000 ms at uptime 1000000 posts at 1060000. Deep sleep does not advance uptime, so
        // firing can come after the wall time.
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                synchronized (LocalTimerManager.this) {
                    tasks.remove(task);
                    fire(task);
                    save();
                }
            }
        }, task, android.os.SystemClock.uptimeMillis() + task.getTime() - System.currentTimeMillis());
    }

    private void fire(LocalTimerTask task) {
        int id = ++notificationId;
        Intent click = PushController.getServiceIntent(context);
        click.putExtra("command", 3);
        click.putExtra("isLocalTimer", true);
        click.putExtra("notificationId", id);
        click.putExtra("customParam", task.getCustomParam());
        click.putExtra("package", task.getPackageName());
        PushController.showNotification(context, task.getPackageName(), id, task.getNotifyTitle(), task.getNotifyText(), click);
    }

    private void save() {
        JSONArray array = new JSONArray();
        for (LocalTimerTask task : tasks) {
            array.put(task.toJson());
        }
        // commit writes at once, and the whole list replaces the stored text each time.
        prefs.edit().putString("tasks", array.toString()).commit();
    }
}
