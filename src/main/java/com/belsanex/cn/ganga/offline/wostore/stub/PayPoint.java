/*
 * Mutable record for one pay point, filled field by field by PayPointLoader.
 */
package com.belsanex.cn.ganga.offline.wostore.stub;

public final class PayPoint {
	public int type; 
	public int id;
	public String code; 
	public int price; 
	public int flag; 
	public int amount;
}
