/*
 * Forwards calls from the native game code as Handler messages: init stores a Handler, and every
 * other Java method builds a new MsgData, tags the message with a fixed what code and posts it to
 * that Handler's thread. init must run before any sender, because each one calls
 * mHandler.obtainMessage() and would throw NullPointerException on a null handler.
 */
package org.cocos2dx.cpp;

import android.os.Handler;
import android.os.Message;

public class JavaXC {
	
	/**
	 * Shared target of every posted message; null until init runs.
	 */
	private static Handler mHandler;
	
	static void init(Handler handler)	{
		mHandler = handler;
	}
	
	/**
	 * Puts id in MsgData.id and price in nValue1; the receiver tells this request apart only by
	 * the what code.
	 */
	public static void pay(String id, int price)	{
		Message msg = mHandler.obtainMessage();
		
		MsgData obj = new MsgData();
		msg.what = 2513296;
		obj.id = id;
		obj.nValue1 = price;
		msg.obj = obj;
		
		// Queues the message and returns without waiting for it to be handled.
		msg.sendToTarget();
	}
	
	/**
	 * Both doubles go in nValue4 and nValue5, and id stays null.
	 */
	public static void truthPay(double price, double point)	{
		Message msg = mHandler.obtainMessage();
		
		MsgData obj = new MsgData();
		msg.what = 266838;
		obj.nValue4 = price;
		obj.nValue5 = point;
		msg.obj = obj;
		
		msg.sendToTarget();
	}
	
	/**
	 * Mixes field types: label in id, int point in nValue1, double item in nValue4.
	 */
	public static void virPay(String label, int point, double item)	{
		Message msg = mHandler.obtainMessage();
		
		MsgData obj = new MsgData();
		msg.what = 266839;
		obj.id = label;
		obj.nValue1 = point;
		obj.nValue4 = item;
		msg.obj = obj;
		
		msg.sendToTarget();
	}
	
	public static void push(int val_sec_first)	{
		Message msg = mHandler.obtainMessage();
		
		MsgData obj = new MsgData();
		msg.what = 2513297;
		obj.nValue1 = val_sec_first;
		
		msg.obj = obj;
		
		msg.sendToTarget();
	}
	
	/**
	 * An empty MsgData is still attached, so msg.obj is non-null for this code too.
	 */
	public static void removePush()	{
		Message msg = mHandler.obtainMessage();
		
		MsgData obj = new MsgData();
		msg.what = 2513298;		
		msg.obj = obj;
		
		msg.sendToTarget();
	}
	
	public static void onEvent(String id)	{
		Message msg = mHandler.obtainMessage();
		
		MsgData obj = new MsgData();
		msg.what = 2513299;
		obj.id = id;
		msg.obj = obj;
		
		msg.sendToTarget();
	}
	
	public static void exitGame()	{
		Message msg = mHandler.obtainMessage();
		
		MsgData obj = new MsgData();
		msg.what = 2513300;
		msg.obj = obj;
		
		msg.sendToTarget();
	}
	
	/**
	 * The three level methods differ only in their what code, and each carries the level name in
	 * id.
	 */
	public static void startLevel(String level)	{
		Message msg = mHandler.obtainMessage();
		
		MsgData obj = new MsgData();
		msg.what = 8999490;
		obj.id = level;
		msg.obj = obj;
		
		msg.sendToTarget();
	}
	
	public static void finishLevel(String level)	{
		Message msg = mHandler.obtainMessage();
		
		MsgData obj = new MsgData();
		msg.what = 8999491;
		obj.id = level;
		msg.obj = obj;
		
		msg.sendToTarget();
	}
	
	public static void failLevel(String level)	{
		Message msg = mHandler.obtainMessage();
		
		MsgData obj = new MsgData();
		msg.what = 8999492;
		obj.id = level;
		msg.obj = obj;
		
		msg.sendToTarget();
	}
	
	// -----
	// native callbacks into cpp
	// -----
	public static native void success(String price);
	public static native void err();

}
