/*
 * Keeps the connection flags and the rotation through push server addresses, and runs each task
 * posted to the execute handler according to its what code. Code 2 sets connected; isReadyForInit
 * and isReadyToSend also need initDone and clientReady, and resetState clears all three. For code
 * 0, a stored server URL takes precedence; otherwise addresses are taken from the front of
 * serverList, which is refilled from the local store, a remote fetch or one fixed address, while
 * retryRound counts how often the list has run out.
 */
package com.cocos.push.service;

import android.os.Message;
import android.text.TextUtils;

import com.cocos.push.service.b.ServerAddress;
import com.cocos.push.service.c.ServerListFetcher;
import com.cocos.push.service.util.NetworkStateMonitor;
import com.cocos.push.service.util.PushCacheStore;
import com.cocos.push.service.util.PushLogger;

import java.util.ArrayList;
import java.util.List;

public final class PushStateMachine{
    private static volatile boolean initDone=false;
    private static volatile boolean clientReady=false;
    private static volatile boolean connected=false;
    /**
     * Consumed from the front: each connect attempt removes the address it uses.
     */
    private volatile static List<ServerAddress> serverList=null;  // availableServerList;
    /**
     * Starts at 0 and rises each time serverList empties. Round 0 fetches remotely only if the
     * local store is empty, round 1 always fetches when the list is empty, and later rounds only
     * reload the store.
     */
    private static volatile int retryRound = 0;

    static void resetServerList() {
        if(serverList != null) {
            serverList.clear();
        }
        retryRound=0;
    }

    static void setInitDone(){
        initDone=true;
    }
    static void setClientReady(){
        clientReady=true;
    }
    static boolean isConnected(){
        return connected;
    }
    static boolean isReadyForInit(){
        return connected && initDone;
    }
    static boolean isReadyToSend(){
        return connected && clientReady;
    }
    static void resetState(){
        clientReady=false;
        initDone=false;
        connected=false;
    }


    public static void handleMessage(Message msg){
        PushLogger.debug("CCExecute.handle() message.what=" + msg.what);

        switch (msg.what) {
        // init connect
        case 0:
            PushLogger.debug("execute on init");
            if (NetworkStateMonitor.getInstance().getNetworkType() == "none") {
                break;
            }

            String pushServerUrl = PushCacheStore.getPushServerUrl(CCPushService.appContext);
            // A stored "host:port" value bypasses the list: "h:8091" gives host "h" and port 8091.
            // It is split at the first colon, and parseInt throws on a non-numeric port.
            if(!TextUtils.isEmpty(pushServerUrl) && pushServerUrl.contains(":")) {
                int splitPos = pushServerUrl.indexOf(":");
                String host = pushServerUrl.substring(0,splitPos);
                String port = pushServerUrl.substring(splitPos+1);
                int tmpPort = Integer.parseInt(port);
                PushConnection.connect(host, tmpPort);
                break;
            }

            ServerAddress address;

            if (retryRound == 0) {
                // first session
                if(serverList == null || serverList.size() == 0) {
                    // check local record
                    serverList = PushCacheStore.loadServerList(CCPushService.appContext);
                    if (serverList == null || serverList.size() <= 0) {
                        // store doesn't exist, get server list from remote
                        ServerListFetcher.getInstance(CCPushService.appContext).fetchServerList();
                        // The store is read again right after fetchServerList returns, to pick up
                        // whatever the fetch stored.
                        serverList = PushCacheStore.loadServerList(CCPushService.appContext);
                        if(serverList == null || serverList.size() == 0) {
                            // remote access failed also
                            serverList = new ArrayList<ServerAddress>();
                            // When neither the store nor the fetch yields any address, the list
                            // falls back to this single fixed address.
                            serverList.add(new ServerAddress("203.0.113.10",8091));
                        }
                    }
                }
            }else{
                if(serverList == null || serverList.size() == 0) {
                    if(retryRound == 1) {
                        ServerListFetcher.getInstance(CCPushService.appContext).fetchServerList();
                    }
                    serverList = PushCacheStore.loadServerList(CCPushService.appContext);
                    if (serverList == null || serverList.size() <= 0) {
                        serverList = new ArrayList<ServerAddress>();
                        serverList.add(new ServerAddress("203.0.113.10",8091));
                    }
                }
            }
            // Takes and removes the head address. With two addresses, the first attempt leaves one
            // and the second empties the list and sets retryRound to 1, so the next code-0 task
            // refills the list.
            if(serverList != null && serverList.size() > 0){
                address = serverList.get(0);
                serverList.remove(0);
                if (serverList.size() == 0)
                    retryRound ++;

                //connect
                PushConnection.connect(address.getHost(), address.getPort());
            }
            break;

        // connect succeeded
        case 2:
            PushLogger.debug("execute connect succ");
            // Set before onConnected, so isConnected is already true while it runs.
            PushStateMachine.connected=true;
            PushController.onConnected(CCPushService.appContext);
            PushController.startHeartbeat();
            break;
        // connect failed
        case 3:
            PushLogger.debug("execute connect failed");
            // The connection is closed before a reconnect is scheduled.
            PushConnection.close();
            PushController.scheduleReconnect(1);
            break;
        // receive message
        case 4:
            PushLogger.debug("execute receive message");
            PushController.handlePacket((Packet) msg.obj);
            break;
        // heartbeat
        case 5:
            PushLogger.debug("execute heartbeat");
            PushController.handlePacket((Packet) msg.obj);
            break;
        // client write
        case 7:
            PushLogger.debug("execute client message");
            PushConnection.send((Packet)msg.obj);
            break;
        // send init message
        case 8:
            PushLogger.debug("execute send init msg");
        	if (NetworkStateMonitor.getInstance().getNetworkType() == "none") {
                break;
            }
            // Builds the init message (id 1001) from the init parameters; if send returns false, a
            // reconnect is scheduled with argument 4.
            Packet pack = new Packet(1001,PushController.buildData(1001, PushController.getInitParams(CCPushService.appContext)));
            if (!PushConnection.send(pack)) {
                PushController.scheduleReconnect(4);
            }
            break;
        // timers 0 to 4
        case 100:
        case 101:
        case 102:
        case 103:
        case 104:
            PushLogger.debug("execute timer " + msg.what);
            // Codes 100 to 104 map to timer indexes 0 to 4.
            TimerManager.getInstance(CCPushService.appContext).onTimer(msg.what - 100);
            break;
        default:
            break;
        }
    }
}
