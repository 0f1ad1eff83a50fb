/*
 * Persistence for the push client. The unacknowledged packet list is serialized with Java object
 * streams to a file under the app's files directory. The server list, app list and per-package
 * report marks live in the cc_push preferences, the first two as JSON text. The packet file
 * methods and saveAppInfo, which reads and then rewrites the app list, are synchronized on the
 * class, so concurrent calls to them do not lose updates.
 */
package com.cocos.push.service.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cocos.push.service.Packet;
import com.cocos.push.service.b.AppInfo;
import com.cocos.push.service.b.ServerAddress;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PushCacheStore {
    private static final String PREFS = "cc_push";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // root of the push cache; the database and the packet cache live under joyCache/push
    public static String getStorageRoot(Context context) {
        String root = context.getFilesDir().getAbsolutePath();
        // Creates the push directory on every call, so packagesFile can write without checking
        // first; a failing mkdirs is ignored.
        new File(root + "/joyCache/push").mkdirs();
        return root;
    }

    private static File packagesFile(Context context) {
        return new File(getStorageRoot(context) + "/joyCache/push/packages");
    }

    public static synchronized void savePackages(Context context, ArrayList<Packet> packets) {
        try {
            // The whole list replaces the file each time; Packet must stay Serializable, and a
            // change to its class can make an older file unreadable, so loadPackages then returns
            // null.
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(packagesFile(context)));
            out.writeObject(packets);
            out.close();
        } catch (Exception e) {
            PushLogger.error("PushCacheStore.savePackages failed. " + e);
        }
    }

    @SuppressWarnings("unchecked")
    public static synchronized ArrayList<Packet> loadPackages(Context context) {
        File file = packagesFile(context);
        // null, not an empty list, means nothing was cached or the file could not be read.
        if (!file.exists()) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
            ArrayList<Packet> packets = (ArrayList<Packet>) in.readObject();
            in.close();
            return packets;
        } catch (Exception e) {
            PushLogger.error("PushCacheStore.loadPackages failed. " + e);
            return null;
        }
    }

    // the push server address setting, "host:port"
    public static String getPushServerUrl(Context context) {
        return prefs(context).getString("push_server_url", null);
    }

    public static boolean saveServerList(Context context, List<ServerAddress> serverList) {
        JSONArray array = new JSONArray();
        try {
            for (ServerAddress address : serverList) {
                // Each entry becomes {"IP":host,"Port":port}, the keys loadServerList reads back;
                // a null host leaves out "IP", and loading then stops at that entry.
                array.put(new JSONObject().put("IP", address.getHost()).put("Port", address.getPort()));
            }
        } catch (Exception e) {
            return false;
        }
        // Returns commit's result, which is false when the write fails.
        return prefs(context).edit().putString("server_list", array.toString()).commit();
    }

    public static List<ServerAddress> loadServerList(Context context) {
        List<ServerAddress> serverList = new ArrayList<ServerAddress>();
        try {
            // A malformed entry stops the loop and returns the servers read so far; with nothing
            // stored, the list is empty.
            JSONArray array = new JSONArray(prefs(context).getString("server_list", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                serverList.add(new ServerAddress(obj.getString("IP"), obj.getInt("Port")));
            }
        } catch (Exception e) {
            PushLogger.error("PushCacheStore.loadServerList failed. " + e);
        }
        return serverList;
    }

    // {"applist":[...]}, the form DeviceReporter.parseAppList reads
    public static String getAppListJson(Context context) {
        return prefs(context).getString("app_list", null);
    }

    public static synchronized void saveAppInfo(Context context, AppInfo app) {
        try {
            JSONArray list = new JSONArray();
            String appListJson = getAppListJson(context);
            if (appListJson != null) {
                // Example: stored [a, b] and saving a new b gives [a, b'], with the old entry for
                // that package dropped and the new one added last.
                JSONArray old = new JSONObject(appListJson).getJSONArray("applist");
                for (int i = 0; i < old.length(); i++) {
                    // app.getPkg() must not be null; an entry without "pkg" compares as "" and is
                    // kept.
                    if (!app.getPkg().equals(old.getJSONObject(i).optString("pkg"))) {
                        list.put(old.getJSONObject(i));
                    }
                }
            }
            list.put(app.toJson());
            // A corrupt stored list makes the parse throw, so nothing is saved and the old text
            // stays.
            prefs(context).edit().putString("app_list", new JSONObject().put("applist", list).toString()).commit();
        } catch (Exception e) {
            PushLogger.error("PushCacheStore.saveAppInfo failed. " + e);
        }
    }

    public static synchronized void saveReportedApp(Context context, AppInfo app) {
        // The key is "reported_" plus the package name; the timestamp is stored as the value, but
        // isDeviceReported checks only that the key exists.
        prefs(context).edit().putLong("reported_" + app.getPkg(), app.getTimestamp()).commit();
    }

    // the device was reported once any of these apps was
    public static boolean isDeviceReported(Context context, List<AppInfo> appList) {
        // An empty list gives false.
        for (AppInfo app : appList) {
            if (prefs(context).contains("reported_" + app.getPkg())) {
                return true;
            }
        }
        return false;
    }
}
