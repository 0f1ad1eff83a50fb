/*
 * Checks AppMsgCacheDao's save, per-package query, id lookup and delete. It also checks that the
 * DAO keeps working after its database file is removed from storage.
 */
package com.cocos.push.service;

import static org.junit.Assert.*;

import com.cocos.push.service.a.AppMsgCacheDao;
import com.cocos.push.service.b.AppMsg;
import com.cocos.push.service.util.PushCacheStore;

import java.io.File;
import java.util.List;

import org.junit.Test;

public class AppMsgCacheDaoTest extends PushTestBase {

    private static AppMsg msg(String pkg, String msgId) {
        AppMsg appMsg = new AppMsg();
        appMsg.setPkg(pkg);
        appMsg.setMsgId(msgId);
        appMsg.setAppMsg("{}");
        return appMsg;
    }

    @Test
    public void saveQueryDeleteAndReopen() {
        AppMsgCacheDao dao = AppMsgCacheDao.getInstance();
        assertTrue(dao.saveAppMsg(app, msg("p", "m1")));
        dao.saveAppMsg(app, msg("q", "m2"));
        dao.saveAppMsg(app, msg("p", "m3"));
        // Queries return only that package's messages, in save order.
        List<AppMsg> p = dao.queryAppMsgs(app, "p");
        assertEquals("m1", p.get(0).getMsgId());
        assertEquals("m3", p.get(1).getMsgId());
        assertEquals(2, p.size());
        // hasAppMsg looks up a message id across every package.
        assertTrue(dao.hasAppMsg(app, "m2"));

        assertTrue(dao.deleteAppMsgs(app, p));
        assertTrue(dao.queryAppMsgs(app, "p").isEmpty());
        assertFalse(dao.hasAppMsg(app, "m1"));

        // Deleting the file drops every stored message, yet the next save must still succeed, so
        // the DAO copes with a missing database.
        new File(PushCacheStore.getStorageRoot(app) + "/joyCache/push/cocosPush.db").delete();
        assertFalse(dao.hasAppMsg(app, "m2"));
        assertTrue(dao.saveAppMsg(app, msg("p", "m4")));
        assertTrue(dao.hasAppMsg(app, "m4"));
    }
}
