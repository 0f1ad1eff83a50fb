/*
 * Owns the push SQLite database, stored under PushCacheStore's storage root, as a single shared
 * helper. getInstance recomputes the path on every call and rebuilds the helper if the file has
 * vanished. onCreate creates app_msg_cache and feedback4push at version 1, and onUpgrade does
 * nothing. closeDatabase closes the open database and drops the helper, so the next getInstance
 * builds a fresh one.
 */
package com.cocos.push.service.a;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cocos.push.service.util.PushCacheStore;
import com.cocos.push.service.util.PushLogger;

import java.io.File;

public final class PushDatabaseHelper extends SQLiteOpenHelper {

    /** 数据库文件路径 */
    private static String dbPath;
    /** 单实例 */
    private static volatile PushDatabaseHelper instance = null;

    /** 私有构造函数 */
    private PushDatabaseHelper(Context context) {
        // dbPath must already be set when this runs, which getInstance does before constructing.
        super(context, dbPath, null, 1);
    }

    /** 获取单例对象 */
    public static PushDatabaseHelper getInstance(Context context) {
        synchronized (PushDatabaseHelper.class) {

    		dbPath = PushCacheStore.getStorageRoot(context) + "/joyCache/push/cocosPush.db";
    		// 数据库文件已被删除
    		if (null != instance && !(new File(dbPath).exists())) {
    			PushLogger.debug("database has deleted, so recreate database file");
            	instance.close();
            	instance = null;
    		}
            if (instance == null) {
                // The application context keeps the long-lived singleton from holding a
                // shorter-lived context.
                instance = new PushDatabaseHelper(context.getApplicationContext());
            }
            return instance;
        }
    }
    
    /** 关闭DB */
    public static void closeDatabase() {
    	if (instance != null) {
    		// getWritableDatabase会返回之前的实例
    		SQLiteDatabase db = null;
			try {
				db = instance.getWritableDatabase();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared even if closing failed, so the next getInstance always constructs a new
			// helper.
			instance = null;
		}
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE app_msg_cache (_id INTEGER PRIMARY KEY AUTOINCREMENT, pkg TEXT, app_id TEXT, msg_id TEXT, app_msg TEXT); ");
        // msgid is the primary key, so a second row with the same msgid is rejected.
        db.execSQL("CREATE TABLE feedback4push(" +
        		"msgid TEXT PRIMARY KEY NOT NULL, " +
        		"timestamp LONG, " +
        		"content TEXT, " +
        		"status INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {	
    }
}
