/*
 * Runs a sticky, foreground Android service that keeps a push connection alive and carries out
 * commands that client apps send in start intents. onCreate restores the outgoing packet cache,
 * raises seqCounter above every cached sequence, watches connectivity broadcasts to reconnect or
 * disconnect, posts the first connect task and schedules a repeating alarm broadcast.
 * onStartCommand dispatches on the "command" extra: it registers an app, queues and sends client
 * packets, handles notification clicks, and manages local timers and silent times. Outgoing
 * packets stay in the static cachePackages list, which is persisted after each change, until
 * removeCachePackage drops them by sequence number.
 */
package com.cocos.push.service;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.WindowManager;

import com.cocos.CCPush;
import com.cocos.push.service.b.LocalTimerTask;
import com.cocos.push.service.c.DeviceReporter;
import com.cocos.push.service.util.AppPackageRegistry;
import com.cocos.push.service.util.LocalTimerManager;
import com.cocos.push.service.util.NetworkStateMonitor;
import com.cocos.push.service.util.PushCacheStore;
import com.cocos.push.service.util.PushLogger;
import com.cocos.push.service.util.SilentTimeManager;

import java.util.ArrayList;

import org.json.JSONObject;

public class CCPushService extends Service {
    /**
     * Application context, set in onCreate; the static helpers here and PushStateMachine read it,
     * so they depend on onCreate having run first.
     */
    public static volatile Context appContext=null;
    /**
     * Refreshed in onCreate and on every connectivity broadcast.
     */
    private ConnectivityManager connectivityManager;
	/**
	 * Null when no network is active; the receiver treats that as a disconnect.
	 */
	private NetworkInfo networkInfo;


    // store sockets request
    private static volatile ArrayList<Packet> cachePackages=null;
    /**
     * Last sequence number handed out; onCreate raises it to the highest cached sequence, so new
     * packets are numbered above any restored one.
     */
    private static volatile int seqCounter=0;

    /**
     * Pre-increments, so with an empty restored cache the first call returns 1; synchronized on
     * the class, so two callers never get the same value.
     */
    public static synchronized int nextSeq() {
        return ++ seqCounter;
    }

    /**
     * Removes the first cached packet whose sequence equals seq and rewrites the persisted cache;
     * with a null or empty cache, or no match, nothing is removed and nothing is saved.
     */
    public static synchronized void removeCachePackage(int seq){
        PushLogger.debug("PushService.removeCachePackage() seq=" + seq);
        if (cachePackages != null && cachePackages.size() > 0) {
            for (int i = 0; i < cachePackages.size(); i++) {
                Packet tmpPack = cachePackages.get(i);
                PushLogger.debug("PushService.removeCachePackage() pack.getSeq()=" + tmpPack.getSeq());
            	if (tmpPack.getSeq() == seq) {
                    // The loop breaks right after the removal, so the index shift caused by
                    // remove(i) never affects the scan and at most one packet is removed.
                    cachePackages.remove(i);
                    PushCacheStore.savePackages(appContext, cachePackages);
                    break;
                }
            }
        }
    }

    /**
     * Sends the last element of the cache, which is the most recently added packet, and only while
     * connected and client-ready. It does not remove the packet, so it is sent again on each later
     * call until removeCachePackage drops it.
     */
    public static synchronized void sendNextCachePackage() {
        if (cachePackages != null && cachePackages.size() > 0 && PushStateMachine.isReadyToSend()) {
            PushLogger.debug("PushService.sendNextCachePackage cache size=" + cachePackages.size());
            Packet pack = cachePackages.get(cachePackages.size()-1);
            // 7: client write
            MessageDispatcher.post(new MessageTask(7, 0, 0, pack));
        }
    }

    /**
     * Clears queued messages with what codes 0 through 7, so no pending connect, receive or write
     * task runs against the dropped socket. It then clears the state flags, which keeps
     * isReadyToSend false until a new connection completes; timer messages 100 to 104 stay queued.
     */
    public static void onSocketDisconnect() {
        PushLogger.debug("CCPushService :push service.onSocketDisConnect.");
        Handler exec = PushExecutor.getExecuteHandler();
        for (int i = 0; i <= 7; i++) {
            exec.removeMessages(i);
        }
        PushStateMachine.resetState();
    }

    //broadcast receiver for network state changed
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // The receiver is registered only for this action in onCreate; the check still ignores
            // any other action.
            if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                connectivityManager = (ConnectivityManager)CCPushService.this.getSystemService(CCPushService.CONNECTIVITY_SERVICE);
                networkInfo = connectivityManager.getActiveNetworkInfo();

                // The receiver reconnects or disconnects only when updateNetworkInfo returns true;
                // when it returns false, the broadcast is otherwise ignored.
                boolean hasChange=NetworkStateMonitor.getInstance().updateNetworkInfo(networkInfo);
                if(hasChange){
                    // A null networkInfo (no active network) or an unavailable one takes the
                    // disconnect branch.
                    if (networkInfo != null && networkInfo.isAvailable()) {

                        PushController.reconnect();
                        PushLogger.info("network status connect. try to connect");
                    }
                    else {
                        PushController.disconnect();
                        PushLogger.info("network status disconnect.");
                    }
                }
            }
        }
    };


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; they reach the service only through start
        // intents handled in onStartCommand.
        return null;
    }

    @Override
    public void onCreate() {

        //ccsdk set debug false by default
        CCPush.setDebugMode(false);


        // Set before anything below posts tasks, because the execute handler code reads
        // CCPushService.appContext.
        appContext = getApplicationContext();

        //initialize network info
        connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        networkInfo = connectivityManager.getActiveNetworkInfo();
        // Seeds NetworkStateMonitor with the current network, so the network-type check below and
        // later change detection start from the real state.
        NetworkStateMonitor.getInstance().updateNetworkInfo(networkInfo);

        // register broadcast receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkReceiver, filter);

        //initialize old send out cache sockets
        cachePackages = PushCacheStore.loadPackages(this);
        // The loaded cache may be null. The loop keeps the largest sequence: for cached seqs 3, 9
        // and 5, seqCounter ends at 9, so the next nextSeq returns 10.
        if (cachePackages != null && cachePackages.size() > 0) {
            for (int i = 0; i < cachePackages.size(); i++) {
                Packet tmpPack = cachePackages.get(i);
                if(seqCounter < tmpPack.getSeq())
                    seqCounter = tmpPack.getSeq();
            }
        }

        // connect push server
        if(NetworkStateMonitor.getInstance().getNetworkType() != "none") {
            // The connect task (what 0) is posted here only when the monitor reports a network
            // type other than "none"; otherwise onCreate posts no connect.
            PushLogger.debug("start connect");
            // 0: init connect
            MessageDispatcher.post(new MessageTask(0));
        }

        //start local timer manager
        LocalTimerManager.getInstance(getApplicationContext()).start();

        //initialize foreground service
        PackageManager manager = getPackageManager();
        String package_name = getPackageName();  //return String
        // Stays 0 if the application info lookup throws, and the notification is then built with
        // icon 0.
        int ResId=0;
        try {
            ResId = manager.getApplicationInfo(package_name,PackageManager.GET_META_DATA).icon;
        } catch (Exception e) {
            PushLogger.error("set for ground failed");
        }

        Notification notification = new Notification(ResId, "wf update service is running", System.currentTimeMillis());
        // Tapping the notification sends the intent from PushController.getServiceIntent through
        // PendingIntent.getService, which starts this service with that intent.
        notification.setLatestEventInfo(this, "WF Update Service", "wf update service is running！", PendingIntent.getService(this, 0, PushController.getServiceIntent(getApplicationContext()), 0));
        startForeground(-1, notification); // not 0, which starts no foreground; the shown notifications' ids are not negative
        PushLogger.debug("set forground");

        //start alarm manager
        AlarmManager alarmManager= (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("com.cocos.push.service.action.AUTOCHECK");
        PendingIntent sender=PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Cancelling the matching PendingIntent first leaves a single alarm schedule, even when
        // onCreate runs again; FLAG_UPDATE_CURRENT keeps one PendingIntent for this broadcast.
        alarmManager.cancel(sender);
        // The start time 0 is already past, so the wakeup alarm is due at once and then asks for a
        // broadcast every 10000 ms (10 s).
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, 0L, 10000L, sender);

        super.onCreate();
    }


    @Override
    public void onDestroy() {
        PushLogger.warn("cocos push service onDestroy");
        // Disconnects before tearing down the execute thread and ending the process; killing the
        // process drops the static cache and flags, which onCreate rebuilds from PushCacheStore on
        // the next start.
        PushController.disconnect();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // the catch lets teardown go on.
        try{
            // unregister broadcast receiver
            unregisterReceiver(networkReceiver);
        }
        catch(Exception e){
        	e.printStackTrace();
        }

        // Quits the looper and clears the handler, so a later getExecuteHandler call builds a
        // fresh thread.
        PushExecutor.quitExecuteThread();

        android.os.Process.killProcess(android.os.Process.myPid());

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {

            // Every start intent resets the logger's debug flag; an intent without the "debug"
            // extra turns debug logging off.
            boolean debug = intent.getBooleanExtra("debug", false);
            PushLogger.setDebug(debug);
            // A missing "command" extra gives -1, which falls to default and does nothing.
            int cmd = intent.getIntExtra("command", -1);

            switch (cmd) {
                // Registers a client app. If the app reports a newer push version, the service
                // tells it so and skips registration.
                case 0: {

                    String appPackage = intent.getStringExtra("apppackage");
                    int pushVersion = intent.getIntExtra("pushversion", 0);

                    //check sdk version
                    if (appPackage != null && appPackage.length() != 0) {
                        //just deal with new push version, not deal with old.
                        PushLogger.debug("CCPushService.onStartCommand sdkVer in app=" + pushVersion + ", sdkVer in service=17123");
                        // Because of > 17123, the >= 0 test adds nothing. A package with
                        // pushVersion 17124 gets an UPDATE broadcast with is_push_version_new=true
                        // and is not registered; 17123, or a missing extra (0), goes on to
                        // registration. A null or empty package skips the version check entirely.
                        if (pushVersion >= 0 && pushVersion > 17123) {
                            Intent intent_VersionUpdate = new Intent();
                            intent_VersionUpdate.setAction("com.cocos.push.service.action.UPDATE");
                            intent_VersionUpdate.setPackage(appPackage);
                            intent_VersionUpdate.putExtra("is_push_version_new", true);
                            sendBroadcast(intent_VersionUpdate);
                            break;
                        }
                    }
                    // Registers the package and reports device info; client info is uploaded right
                    // away only when already connected and client-ready.
                    AppPackageRegistry.getInstance(getApplicationContext()).addPackage(appPackage);
                    DeviceReporter.getInstance(appContext).reportDeviceInfo();
                    if(PushStateMachine.isReadyToSend()) {
                        PushController.uploadClientInfo(appContext);
                    }
                    break;
                }

                // Sends a client message. The Packet arrives as a Serializable extra named
                // "package"; a missing packet stops this case.
                case 1: {

                    Packet pack = null;
                    Bundle b = intent.getExtras();
                    if (b != null) {
                        pack = (Packet) b.get("package");
                    }
                    if (pack == null || pack.getData() == null) {
                        PushLogger.error("CCPushService.onStartCommand() case COMMAND_CLIENT_MESSAGE. pack == null || pack.getDataInfo()==null");
                        break;
                    }
                    // Replaces the packet's random constructor seq with the service counter, so
                    // removeCachePackage can later find it by that number.
                    pack.setSeq(nextSeq());
                    //check old send out packages
                    if (pack.getMsgId() != 1007) {
                        // Packets with message id 1007 skip the cache. All others are cached and
                        // persisted before any send attempt, so they outlive a disconnect or a
                        // process restart.
                        synchronized (CCPushService.class) {
                            int existPackageIndex = -1;
                            if (cachePackages != null) {
                                for (int i = 0; i < cachePackages.size(); i++) {
                                    Packet tmpPack = cachePackages.get(i);
                                    if (tmpPack == null) {
                                        continue;
                                    }
                                    // Only ids 1003, 1004 and 1005 are de-duplicated. A cached
                                    // packet with the same id and equal data is removed and the
                                    // new one, with its new seq, is appended; any other id is
                                    // appended even when identical.
                                    if (pack.getMsgId() == 1003 ||
                                            pack.getMsgId() == 1004 ||
                                            pack.getMsgId() == 1005) {
                                        if (pack.getMsgId() == tmpPack.getMsgId()
                                                && pack.getData().equals(tmpPack.getData())) {
                                            existPackageIndex = i;
                                            break;
                                        }
                                    }
                                }
                                // Either way the new packet ends up last, which is the element
                                // sendNextCachePackage picks.
                                if (existPackageIndex != -1) {
                                    cachePackages.remove(existPackageIndex);
                                    cachePackages.add(pack);
                                } else {
                                    cachePackages.add(pack);
                                }
                            } else { // create a new cache
                                // No cache was loaded or created yet, so a new list is started
                                // holding this packet.
                                cachePackages = new ArrayList<Packet>();
                                cachePackages.add(pack);
                            }
                            //store mCachePackage
                            PushCacheStore.savePackages(this, cachePackages);
                        }
                    }
                    // Sends at once when ready. Otherwise a cached packet waits in the cache, and
                    // a 1007 packet is not kept at all.
                    if (PushStateMachine.isReadyToSend()) {
                        MessageDispatcher.post(new MessageTask(7, 0, 0, pack));
                    }
                    break;
                }
                // Handles a notification click. It cancels the clicked notification (id 0 when the
                // extra is missing), then either opens a URL or launches an activity.
                case 3: {

                    boolean isLocalTimer = intent.getBooleanExtra("isLocalTimer", false);
                    int notificationId = intent.getIntExtra("notificationId", 0);
                    NotificationManager manager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
                    manager.cancel(notificationId);
                    PushLogger.debug("CCPushService.onStartCommand COMMAND_NOTIFICATION_ONCLICK. cancel notification " + notificationId);
                    String customParam = null;
                    String notifyOnClickOpenUrl=null;
                    boolean notifyOnClickConfirm = true;
                    // Local-timer clicks carry only customParam and never a URL, so they always
                    // take the activity branch. Server notifications carry the URL and the confirm
                    // flag, which defaults to true.
                    if (isLocalTimer) {
                        customParam = intent.getStringExtra("customParam");
                    } else {
                        notifyOnClickOpenUrl = intent.getStringExtra("notifyOnClickOpenUrl");
                        notifyOnClickConfirm = intent.getBooleanExtra("notifyOnClickConfirm", true);
                    }
                    String msgId=intent.getStringExtra("msgId");

                    try {
                        String pkg = intent.getStringExtra("package");
                        if (!TextUtils.isEmpty(notifyOnClickOpenUrl)) {
                            notifyOnClickOpenUrl = notifyOnClickOpenUrl.trim();
                            if(!notifyOnClickOpenUrl.matches("[a-zA-Z][a-zA-Z0-9+.-]*://.*")) {
                                notifyOnClickOpenUrl = "http://" + notifyOnClickOpenUrl;
                            }

                            // The click is reported before the URL is opened, with false for this
                            // URL branch; the activity branch below reports with true.
                            PushController.reportNotificationClick(this, msgId, false, notifyOnClickOpenUrl);

                            if (notifyOnClickConfirm) {
                                final String dialogUrl = notifyOnClickOpenUrl;
                                try {
                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                                    // The dialog texts come from string resources looked up by
                                    // name in this package at runtime; a missing name yields id 0,
                                    // and getString then throws into the catch below.
                                    alertDialogBuilder.setMessage(getResources().getString(getResources().getIdentifier("cc_permit_open_url", "string", getPackageName())));
                                    alertDialogBuilder.setPositiveButton(getResources().getString(getResources().getIdentifier("cc_permit", "string", getPackageName())),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,int which) {
                                                    try {
                                                        Intent i = new Intent("android.intent.action.VIEW", Uri.parse(dialogUrl));
                                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        startActivity(i);

                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    dialog.dismiss();
                                                }
                                            });
                                    alertDialogBuilder.setNegativeButton(getResources().getString(getResources().getIdentifier("cc_refuse", "string", getPackageName())),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    AlertDialog alertDialog = alertDialogBuilder.create();
                                    // The TYPE_SYSTEM_ALERT window type lets a service show a
                                    // dialog without an activity. If building or showing the
                                    // dialog throws, the catch opens the URL directly instead.
                                    alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                                    alertDialog.show();
                                } catch (Exception ex) {
                                    PushLogger.error("service open dialog exception. " + ex.toString());
                                    try {
                                        // Fallback path: the URL is opened without asking.
                                        Intent i = new Intent("android.intent.action.VIEW", Uri.parse(notifyOnClickOpenUrl));
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(i);
                                    } catch (Exception ex2) {
                                        ex2.printStackTrace();
                                    }
                                    ex.printStackTrace();
                                }

                            } else {
                                try {
                                    Intent i = new Intent("android.intent.action.VIEW", Uri.parse(notifyOnClickOpenUrl));
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            String openClassName=intent.getStringExtra("open_app");
                            String paramStr = intent.getStringExtra("params");

                            Intent activityIntent=new Intent(Intent.ACTION_MAIN);
                            // The current time in milliseconds replaces ACTION_MAIN as the action,
                            // so each launch intent carries a distinct action string.
                            String actionName = "" + System.currentTimeMillis();
                            activityIntent.setAction(actionName);
                            activityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                            activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activityIntent.putExtra("customParam", customParam);
                            // The "params" extra passed on is always a parseable JSON string:
                            // empty or unparseable input becomes "{}".
                            if (TextUtils.isEmpty(paramStr)) {
                                paramStr = new JSONObject().toString();
                            } else {
                                try {
                                    new JSONObject(paramStr);
                                } catch (Exception ex) {
                                    paramStr = new JSONObject().toString();
                                }
                            }
                            activityIntent.putExtra("params", paramStr);

                            // With no target class, the package's launcher activity is started.
                            // Otherwise setClassName with appContext looks for openClassName in
                            // this service's own package, and if no such activity exists it falls
                            // back to pkg's launcher activity.
                            if (TextUtils.isEmpty(openClassName)) {
                                activityIntent.setComponent(new ComponentName(pkg, PushController.getLauncherActivity(appContext, pkg)));
                                startActivity(activityIntent);
                            } else {
                                activityIntent.setClassName(appContext, openClassName);
                                try {
                                    startActivity(activityIntent);
                                } catch (ActivityNotFoundException e) {
                                    activityIntent.setComponent(new ComponentName(pkg, PushController.getLauncherActivity(
                                            appContext, pkg)));
                                    startActivity(activityIntent);
                                }
                            }
                            // Only server notification clicks are reported; local-timer clicks are
                            // not.
                            if (!isLocalTimer) {
                                PushController.reportNotificationClick(this, msgId, true, openClassName);
                            }
                        }
                    } catch (Exception e) {
                        // Any failure while handling the click is printed and swallowed, so
                        // onStartCommand still returns normally.
                        e.printStackTrace();
                    }
                    break;
                }
                // Schedules a local notification task built from the extras; time defaults to 0
                // and timeoutAvailable to false when missing.
                case 4: {
                    LocalTimerTask localTimerTask = new LocalTimerTask();
                    localTimerTask.setPackageName(intent.getStringExtra("package"));
                    localTimerTask.setTimeoutAvailable(intent.getBooleanExtra("timeoutAvailable", false));
                    localTimerTask.setTime(intent.getLongExtra("time", 0L));
                    localTimerTask.setCustomParam(intent.getStringExtra("customParam"));
                    localTimerTask.setNotifyTitle(intent.getStringExtra("notifyTitle"));
                    localTimerTask.setNotifyText(intent.getStringExtra("notifyText"));
                    LocalTimerManager.getInstance(getApplicationContext()).addTask(localTimerTask);
                    break;
                }
                // Cancel type 1 cancels the single task described by the extras (timeoutAvailable
                // is not set on it); type 2 cancels every task of the package. A missing package
                // extra, or any other type, does nothing.
                case 5: {
                    int cancelType = 0;
                    if (intent.hasExtra("localTimerCancelType")) {
                        cancelType = intent.getIntExtra("localTimerCancelType", 0);
                    }

                    if (intent.hasExtra("package")) {
                        String packageStr = intent.getStringExtra("package");

                        if (cancelType == 1) {
                            LocalTimerTask localTimerTask = new LocalTimerTask();
                            localTimerTask.setPackageName(packageStr);
                            localTimerTask.setTime(intent.getLongExtra("time", 0L));
                            localTimerTask.setCustomParam(intent.getStringExtra("customParam"));
                            localTimerTask.setNotifyTitle(intent.getStringExtra("notifyTitle"));
                            localTimerTask.setNotifyText(intent.getStringExtra("notifyText"));
                            LocalTimerManager.getInstance(getApplicationContext()).cancelTask(localTimerTask);
                        } else if (cancelType == 2) {
                            LocalTimerManager.getInstance(getApplicationContext()).cancelAllTasks(packageStr);
                        }
                    }
                    break;
                }
                case 6: {
                    // Operate type 1 sets the package's silent time from the first four ints of
                    // "silentTime", which must hold at least four values; type 2 clears it; any
                    // other value does nothing.
                    int operateType = intent.getIntExtra("silentTimeOperateType", -1);
                    String packageStr = intent.getStringExtra("package");
                    if (operateType == 1) {
                        int[] silentTime = intent.getIntArrayExtra("silentTime");
                        SilentTimeManager.getInstance(getApplicationContext()).setSilentTime(packageStr, silentTime[0], silentTime[1], silentTime[2], silentTime[3]);
                    } else if (operateType == 2) {
                        SilentTimeManager.getInstance(getApplicationContext()).cancelSilentTime(packageStr);
                    }
                    break;
                }

                default:
                    break;
            }
        }

        // START_STICKY asks the system to restart the service after it is killed, possibly with a
        // null intent, which the null check at the top skips.
        return START_STICKY;
    }
}
