/*
 * Process-wide singleton that records apps using the push SDK. addPackage reads the package's
 * manifest meta-data and version name and stores an AppInfo through PushCacheStore.saveAppInfo,
 * which replaces any stored entry for the same package.
 */
package com.cocos.push.service.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.cocos.push.service.b.AppIdentity;
import com.cocos.push.service.b.AppInfo;

public final class AppPackageRegistry {
    private static AppPackageRegistry instance;
    /**
     * Only the context from the first getInstance call is kept; contexts passed to later calls are
     * ignored.
     */
    private Context context;

    private AppPackageRegistry(Context context) {
        this.context = context;
    }

    public static synchronized AppPackageRegistry getInstance(Context context) {
        if (instance == null) {
            instance = new AppPackageRegistry(context);
        }
        return instance;
    }

    // reads the app's identity from its manifest meta-data
    private AppIdentity readIdentity(String pkg) throws PackageManager.NameNotFoundException {
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkg, PackageManager.GET_META_DATA);
        // A manifest without meta-data reads as an empty Bundle, so absent keys give null, which
        // String.valueOf turns into the text "null".
        Bundle meta = info.metaData != null ? info.metaData : new Bundle();
        AppIdentity identity = new AppIdentity();
        identity.setPkg(pkg);
        identity.setAppId(String.valueOf(meta.get("CCPUSH_APPID")));
        identity.setChannel(String.valueOf(meta.get("CCPUSH_CHANNEL")));
        return identity;
    }

    // registers the package in the app list that the device report and the client info carry
    public final void addPackage(String pkg) {
        // An empty or null package is skipped, so nothing is read or stored.
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        try {
            AppIdentity identity = readIdentity(pkg);
            AppInfo app = new AppInfo();
            app.setPkg(identity.getPkg());
            app.setAppId(identity.getAppId());
            app.setChannel(identity.getChannel());
            // An uninstalled package throws NameNotFoundException into the catch, so nothing is
            // stored for it.
            app.setGameVer(context.getPackageManager().getPackageInfo(pkg, 0).versionName);
            PushCacheStore.saveAppInfo(context, app);
        } catch (Exception e) {
            PushLogger.error("AppPackageRegistry.addPackage failed. pkg=" + pkg + " " + e);
        }
    }
}
