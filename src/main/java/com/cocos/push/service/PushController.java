/*
 * Static glue of the push client. Connection control posts tasks to the state machine or sets the
 * heartbeat and reconnect timers in TimerManager. handlePacket routes server packets by message
 * id, and the 1006 client-info and 1007 click-report packets go out as task 7. Pushed messages are
 * deduplicated by msgId in AppMsgCacheDao, saved, and shown as notifications whose click returns
 * to the service. The rest builds JSON request bodies, runs blocking HTTP calls and reads device,
 * network and screen details.
 */
package com.cocos.push.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.cocos.push.service.a.AppMsgCacheDao;
import com.cocos.push.service.b.AppInfo;
import com.cocos.push.service.b.AppMsg;
import com.cocos.push.service.b.DeviceInfo;
import com.cocos.push.service.b.HttpResult;
import com.cocos.push.service.b.ScreenInfo;
import com.cocos.push.service.c.DeviceReporter;
import com.cocos.push.service.util.NetworkStateMonitor;
import com.cocos.push.service.util.PushCacheStore;
import com.cocos.push.service.util.PushLogger;
import com.cocos.push.service.util.SilentTimeManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PushController {
    /**
     * One minute; TimerManager.onTimer rearms it only after a heartbeat packet was sent.
     */
    private static final long HEARTBEAT_INTERVAL = 60000L;
    /**
     * Written through setReportState; volatile so a write on one thread is seen on others.
     */
    private static volatile int reportState = 0;

    // ---- connection ----

    public static void reconnect() {
        // Close before posting task 0 so the state machine starts with no socket; the reader of
        // the closed socket finds its socket no longer current and schedules no second reconnect.
        PushConnection.close();
        CCPushService.onSocketDisconnect();
        // 0: init connect
        MessageDispatcher.post(new MessageTask(0));
    }

    /**
     * Unlike reconnect, it posts no task and cancels both timers, so nothing here reopens the
     * connection.
     */
    public static void disconnect() {
        PushConnection.close();
        CCPushService.onSocketDisconnect();
        TimerManager.getInstance(CCPushService.appContext).cancel(TimerManager.TIMER_HEARTBEAT);
        TimerManager.getInstance(CCPushService.appContext).cancel(TimerManager.TIMER_RECONNECT);
    }

    // a new connect, to the next server, after the given seconds
    public static void scheduleReconnect(int seconds) {
        // A new schedule replaces any pending reconnect because TimerManager removes the earlier
        // message first; for example, 1 second becomes a 1000 ms delay.
        TimerManager.getInstance(CCPushService.appContext).schedule(TimerManager.TIMER_RECONNECT, seconds * 1000L);
    }

    public static void onConnected(Context context) {
        // 8: send init message
        MessageDispatcher.post(new MessageTask(8));
    }

    public static void startHeartbeat() {
        TimerManager.getInstance(CCPushService.appContext).schedule(TimerManager.TIMER_HEARTBEAT, HEARTBEAT_INTERVAL);
    }

    // what the server sends: answers to init (1001) and client info (1006), heartbeats,
    // pushed messages (3001) and the acks of client packets by seq
    public static void handlePacket(Packet pack) {
        // 1001 marks init done and uploads client info at once; 1006 marks the client ready,
        // resets the server list and starts draining the packet cache; 1002 needs nothing; any
        // other id counts as an ack of the cached packet with that seq.
        switch (pack.getMsgId()) {
        case 1001:
            PushStateMachine.setInitDone();
            uploadClientInfo(CCPushService.appContext);
            break;
        case 1002:
            break;
        case 1006:
            PushStateMachine.setClientReady();
            PushStateMachine.resetServerList();
            CCPushService.sendNextCachePackage();
            break;
        case 3001:
            onPushMessage(CCPushService.appContext, pack.getData());
            break;
        default:
            CCPushService.removeCachePackage(pack.getSeq());
            CCPushService.sendNextCachePackage();
            break;
        }
    }

    /**
     * The packet is still posted when building params throws, carrying whatever was put before the
     * error; with no stored app list, applist is an empty array.
     */
    public static void uploadClientInfo(Context context) {
        JSONObject params = new JSONObject();
        try {
            params.put("dvid", getDvid(context));
            List<AppInfo> appList = DeviceReporter.parseAppList(PushCacheStore.getAppListJson(context));
            JSONArray apps = new JSONArray();
            if (appList != null) {
                for (AppInfo app : appList) {
                    apps.put(app.toJson());
                }
            }
            params.put("applist", apps);
        } catch (Exception e) {
            PushLogger.error("uploadClientInfo failed. " + e);
        }
        // 7: client write
        MessageDispatcher.post(new MessageTask(7, 0, 0, new Packet(1006, buildData(1006, params))));
    }

    /**
     * The report is dropped, not queued, when the state machine is not ready to send.
     */
    public static void reportNotificationClick(Context context, String msgId, boolean openApp, String target) {
        JSONObject params = new JSONObject();
        try {
            params.put("msgId", msgId);
            params.put("openApp", openApp);
            params.put("target", target);
        } catch (Exception e) {
        }
        if (PushStateMachine.isReadyToSend()) {
            MessageDispatcher.post(new MessageTask(7, 0, 0, new Packet(1007, buildData(1007, params))));
        }
    }

    // ---- pushed messages and notifications ----

    private static void onPushMessage(Context context, String data) {
        try {
            JSONObject json = new JSONObject(data);
            // msgId and package are required: getString throws when either is missing, and the
            // message is dropped with a log line.
            String msgId = json.getString("msgId");
            String pkg = json.getString("package");
            AppMsgCacheDao dao = AppMsgCacheDao.getInstance();
            if (dao.hasAppMsg(context, msgId)) {
                PushLogger.debug("push message " + msgId + " is a repeat");
                return;
            }
            AppMsg appMsg = new AppMsg();
            appMsg.setPkg(pkg);
            appMsg.setAppId(json.optString("appId"));
            appMsg.setMsgId(msgId);
            appMsg.setAppMsg(data);
            // Saved before the notification is built, so a repeat delivery is skipped even when
            // the package is in silent time or showing fails.
            dao.saveAppMsg(context, appMsg);

            // Example: msgId "abc" has hashCode 96354, which becomes the id; msgIds with equal
            // hashes share an id, and Math.abs(Integer.MIN_VALUE) stays negative.
            int id = Math.abs(msgId.hashCode());
            Intent click = getServiceIntent(context);
            click.putExtra("command", 3);
            click.putExtra("notificationId", id);
            click.putExtra("msgId", msgId);
            click.putExtra("package", pkg);
            // Absent optional fields are put as null, while notifyOnClickConfirm defaults to true;
            // these extras travel with the click back to the service.
            click.putExtra("notifyOnClickOpenUrl", json.optString("notifyOnClickOpenUrl", null));
            click.putExtra("notifyOnClickConfirm", json.optBoolean("notifyOnClickConfirm", true));
            click.putExtra("open_app", json.optString("open_app", null));
            click.putExtra("params", json.optString("params", null));
            showNotification(context, pkg, id, json.optString("title"), json.optString("text"), click);
        } catch (Exception e) {
            PushLogger.error("push message not understood. " + e);
        }
    }

    // shows a notification whose click goes to the service, unless the package is in its silent time
    public static void showNotification(Context context, String pkg, int id, String title, String text, Intent click) {
        if (SilentTimeManager.getInstance(context).isInSilentTime(pkg)) {
            PushLogger.debug("package " + pkg + " is in its silent time");
            return;
        }
        Notification notification = new Notification(context.getApplicationInfo().icon, title, System.currentTimeMillis());
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The request code is the notification id, so each notification keeps its own
        // PendingIntent, and FLAG_UPDATE_CURRENT replaces the extras when an id is reused.
        notification.setLatestEventInfo(context, title, text, PendingIntent.getService(context, id, click, PendingIntent.FLAG_UPDATE_CURRENT));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
    }

    public static Intent getServiceIntent(Context context) {
        return new Intent(context, CCPushService.class);
    }

    public static String getLauncherActivity(Context context, String pkg) {
        // getLaunchIntentForPackage returns null for a package without a launcher activity or not
        // installed, and the chained call then throws NullPointerException.
        return context.getPackageManager().getLaunchIntentForPackage(pkg).getComponent().getClassName();
    }

    // ---- requests ----

    public static String buildData(int msgId, JSONObject params) {
        try {
            // Changes the caller's object in place; for example, 1007 with {"msgId":"m1"} gives
            // {"msgId":"m1","type":1007}.
            params.put("type", msgId);
        } catch (Exception e) {
        }
        return params.toString();
    }

    public static String buildRequest(int type, DeviceInfo info) {
        // DeviceInfo.toJson returns its own field, so the DeviceInfo carries "type" afterwards.
        return buildData(type, info.toJson());
    }

    public static JSONObject getInitParams(Context context) {
        JSONObject params = new JSONObject();
        try {
            params.put("ckid", getCkid(context));
            params.put("dvid", getDvid(context));
            params.put("sdkver", "1.2.3");
            // The last type NetworkStateMonitor recorded, or "none" before any update.
            params.put("net", NetworkStateMonitor.getInstance().getNetworkType());
        } catch (Exception e) {
        }
        return params;
    }

    public static void setReportState(int state) {
        reportState = state;
    }

    public static HttpResult httpGet(String url) {
        return http(url, null);
    }

    public static HttpResult httpPost(String url, String body) {
        return http(url, body);
    }

    /**
     * A null body means GET; otherwise the body is POSTed as UTF-8. Both timeouts are ten seconds,
     * and the call blocks the calling thread.
     */
    private static HttpResult http(String url, String body) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            // Non-200 replies read the error stream, which may be null; the loop checks for that,
            // so the body is then empty but the code is kept.
            InputStream in = code == 200 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                content.write(buf, 0, n);
            }
            conn.disconnect();
            return new HttpResult(code, content.toString("UTF-8"));
        } catch (Exception e) {
            PushLogger.warn("http " + url + " failed. " + e);
            // -1 marks a failure before any status arrived, such as a bad URL or a timeout;
            // isHttpStatusOK is then false.
            return new HttpResult(-1, null);
        }
    }

    // ---- device ----

    public static String getDvid(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getCkid(Context context) {
        // A name-based MD5 UUID of ANDROID_ID, IMEI and MAC joined together, so it stays the same
        // while those do; a null part joins as the text "null".
        return UUID.nameUUIDFromBytes((getDvid(context) + getImei(context) + getMacAddress(context)).getBytes()).toString();
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getSim(Context context) {
        return telephony(context).getSimOperator();
    }

    /**
     * Gives "" when the phone-state permission is missing; getDeviceId itself can still return
     * null.
     */
    public static String getImei(Context context) {
        try {
            return telephony(context).getDeviceId();
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getImsi(Context context) {
        try {
            return telephony(context).getSubscriberId();
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi.getConnectionInfo().getMacAddress();
    }

    public static String getOsName() {
        return "android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    private static ScreenInfo getScreenInfo(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // A fresh ScreenInfo is built on each call; density is cast to int, so 1.5 becomes 1 and
        // 2.75 becomes 2.
        return new ScreenInfo(Build.MODEL, dm.widthPixels, dm.heightPixels, dm.densityDpi, (int) dm.density);
    }

    public static int getScreenWidth(Context context) {
        return getScreenInfo(context).getWidth();
    }

    public static int getScreenHeight(Context context) {
        return getScreenInfo(context).getHeight();
    }

    public static int getScreenDpi(Context context) {
        return getScreenInfo(context).getDpi();
    }

    public static int getDensity(Context context) {
        return getScreenInfo(context).getDensity();
    }
}
