/*
 * Caches push messages per package in the app_msg_cache table of the database that
 * PushDatabaseHelper opens, with insert, ordered read, batch delete and a check by message id.
 * Each public method asks the helper for a new handle on every call through openReadable or
 * openWritable, which turn any opening exception into a null handle. As a result every operation
 * returns false or null instead of throwing. Deletes match on the database-assigned _id, so
 * messages passed to deleteAppMsgs should come from queryAppMsgs.
 */
package com.cocos.push.service.a;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cocos.push.service.b.AppMsg;
import com.cocos.push.service.util.PushLogger;

import java.util.ArrayList;
import java.util.List;

public final class AppMsgCacheDao {
	/**
	 * Created lazily and only under the class lock in getInstance; the DAO keeps no other state.
	 */
	private static AppMsgCacheDao	instance;

    private AppMsgCacheDao() {
    }
	
    /**
     * Locking on the class object makes concurrent first callers share one instance.
     */
    public static AppMsgCacheDao getInstance() {
        synchronized (AppMsgCacheDao.class) {
            if (instance == null) {
                instance = new AppMsgCacheDao();
            }
            return instance;
        }
    }

    // 获取【可读】数据库句柄
    private SQLiteDatabase openReadable(Context context) {
        SQLiteDatabase db = null;
        try {
            // The handle is fetched per call rather than cached, because the helper's getInstance
            // may close and replace itself when the database file has been deleted.
            db = PushDatabaseHelper.getInstance(context).getReadableDatabase();
        } catch (Exception e) {
        	PushLogger.debug("CCAppMsgCahceDao. getReadableDatase exception.");
        }
        return db;
    }

    // 获取【可写】数据库句柄
    private SQLiteDatabase openWritable(Context context) {
        SQLiteDatabase db = null;
        try {
            db = PushDatabaseHelper.getInstance(context).getWritableDatabase();
        } catch (Exception e) {
        	PushLogger.debug("CCAppMsgCahceDao. getWritableDatabase exception.");
        }
        return db;
    }
   
    // 存储推送消息
    public final boolean saveAppMsg(Context context, AppMsg appMsg) {
        // Returns false when no handle can be opened, when the handle is closed, or when insert
        // reports failure by returning -1.
        boolean result = false;
        SQLiteDatabase db = openWritable(context);
        if (null != db) {
            try {
            	// _id is not supplied, so SQLite assigns the next AUTOINCREMENT value.
            	ContentValues cv = new ContentValues();
            	cv.put("pkg", appMsg.getPkg());
            	cv.put("app_id", appMsg.getAppId());
            	cv.put("msg_id", appMsg.getMsgId());
            	cv.put("app_msg", appMsg.getAppMsg());
            	if (db.isOpen()) {
            		result = db.insert("app_msg_cache", null, cv) != -1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    // 批量读取推送消息
    public final ArrayList<AppMsg> queryAppMsgs(Context context, String pkg) {
        // Null only when no handle could be opened; otherwise a list that is empty when the
        // database is closed, the query fails or no rows match pkg. Callers must treat null and
        // empty separately.
        ArrayList<AppMsg> appMsgs = null;
        Cursor cursor = null;
        SQLiteDatabase db = openReadable(context);
        if (null != db) {
            appMsgs = new ArrayList<AppMsg>();
            if (db.isOpen()) {
                try {
                	// Ascending _id gives insertion order, because AUTOINCREMENT ids only grow;
                	// pkg is bound as a parameter.
                	cursor = db.rawQuery("select * from app_msg_cache where pkg=? order by _id asc", new String[] {pkg});
                    if (null != cursor && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                        	AppMsg appMsg = new AppMsg();
                        	// Columns are looked up by name, so the column order of select * does
                        	// not matter.
                        	appMsg.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                        	appMsg.setPkg(cursor.getString(cursor.getColumnIndex("pkg")));
                        	appMsg.setAppId(cursor.getString(cursor.getColumnIndex("app_id")));
                        	appMsg.setMsgId(cursor.getString(cursor.getColumnIndex("msg_id")));	
                        	appMsg.setAppMsg(cursor.getString(cursor.getColumnIndex("app_msg")));	
                            appMsgs.add(appMsg);
                            cursor.moveToNext();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // If an exception stops the loop, the cursor is still closed here and the list
                    // keeps the rows read before the failure.
                    if (null != cursor) {
                        try {
                            cursor.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return appMsgs;
    }

    // 批量删除推送消息
    public final boolean deleteAppMsgs(Context context, List<AppMsg> appMsgList) {
        // True only after every delete ran and the transaction was marked successful.
        boolean result = false;
        SQLiteDatabase db = openWritable(context);
        if (null != db) {
            try {
                if (db.isOpen()) {
                    // All deletes run in one transaction: an exception skips
                    // setTransactionSuccessful, so endTransaction rolls every delete back
                    // together.
                    db.beginTransaction();
                    for (int i=0; i<appMsgList.size(); i++) {
                    	AppMsg appMsg = appMsgList.get(i);
                    	// Null entries are skipped, and an id with no matching row deletes nothing
                    	// without error; for example, ids 3 and 7 issue two single-row deletes.
                    	if (appMsg != null) {
                    		// Only _id is matched, so an AppMsg never read from the table keeps id
                    		// 0, which matches no row because AUTOINCREMENT starts at 1.
                    		db.delete("app_msg_cache", "_id=?", new String[] {String.valueOf(appMsg.getId())});
                    	}
                    }
                    db.setTransactionSuccessful();
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
        return result;
    }

    // 有无指定消息ID的推送消息
    public final boolean hasAppMsg(Context context, String msgId) {
    	// True when at least one row has this msg_id, in any package; false when the database is
    	// unavailable or the query fails.
    	boolean result = false;
        Cursor cursor = null;
        SQLiteDatabase db = openReadable(context);
        if (null != db) {
            if (db.isOpen()) {
                try {
                	// Only the row count is used, so the ordering has no effect on the result.
                	cursor = db.rawQuery("select * from app_msg_cache where msg_id=? order by _id desc", new String[] {msgId});
                    if (cursor != null && cursor.getCount() > 0) {
                    	result = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (null != cursor) {
                        try {
                            cursor.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return result;
    }   
}
