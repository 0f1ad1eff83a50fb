/*
 * Generic payload for Message.obj; each sender fills only the fields its code needs.
 */
package org.cocos2dx.cpp;

public class MsgData {
	
	public String id;
	public int nValue1;
	public int nValue2;
	public int nValue3;
	public double nValue4;
	public double nValue5;
	public long nValue6;
	public Object ref;
	
}
