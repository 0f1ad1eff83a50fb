/*
 * Loads and caches the pay-point table. getPayPoints reads a resource named from SFUtilsInterface
 * values plus "_wostore.data". It passes the bytes through SFUtilsInterface.d, then parses a
 * header and entries into the static pointList. A successful parse is kept for the life of the
 * process; a failure returns null and is tried again on the next call.
 */
package com.belsanex.cn.ganga.offline.wostore.stub;

import com.belsanex.cn.ganga.offline.basic.IPR;
import com.belsanex.cn.ganga.offline.basic.IPW;
import com.belsanex.cn.ganga.offline.basic.SFUtilsInterface;

import java.io.InputStream;

public class PayPointLoader {
	private static PayPointLoader instance; 
	private static PayPointList pointList; 
	private PayPointLoader(){}
    
	public final PayPointList getPayPoints(){ 
		PayPointList ret = null; 
		if(pointList != null){ 
			ret = pointList; 
		}else{ 
			try{ 
				InputStream is = PayPointLoader.class.getResourceAsStream(SFUtilsInterface.ba()+SFUtilsInterface.cc()+"_wostore"+".data");
				// Reads in 4096-byte chunks until read returns -1. A null stream throws, which the
				// catch turns into a null result.
				IPW ipw = SFUtilsInterface.iw();  int len = 4096;  byte[] b = new byte[len];  
				while(true){
					len = is.read(b, 0, b.length);    
					if(len < 0) break;   
					if(len > 0) ipw.write(b,0,len);
					} 
				if(parsePayPoints(ipw.toByteArray())){
					ret = pointList;
				}else{
					pointList = null;
				} 
			} catch (Throwable e){ 
				
		} 
	} 
		return ret;
    } 	
	/**
	 * Created lazily on first call; the cache is static, so any instance returns the same
	 * pointList.
	 */
	public static PayPointLoader getInstance() { 
		if (instance == null) instance = new PayPointLoader(); return instance;
	}
	/**
	 * pointList is assigned before parsing, so during a parse it holds a partial list. The caller
	 * resets it to null when this returns false.
	 */
	private static boolean parsePayPoints(byte[] data){ 
		boolean ret = false; 
		try{ 
			pointList = new PayPointList(); 
			data = SFUtilsInterface.d(data, 7);
			IPR ipr = SFUtilsInterface.ir(data); 
			int flag = (int) ipr.readU32(); 
			// The first 32-bit value must equal SFUtilsInterface.m(); otherwise no entries are
			// read and false is returned.
			if(flag == SFUtilsInterface.m()){
			int version = ipr.readU16(); 
			int count = ipr.readU16();
			// Each entry has a fixed layout: U16 type, U16 id, a string with a 2-byte length, I32
			// price, U16 flag and I32 amount. A short buffer throws, which makes the whole parse
			// fail.
			for(int i = 0; i < count; i++){ 
				PayPoint payPoint = new PayPoint();
				payPoint.type = ipr.readU16();
				payPoint.id = ipr.readU16();
				payPoint.code = ipr.readUTF8AsStringWithLength(2);
				payPoint.price = ipr.readI32(); 
				payPoint.flag = ipr.readU16(); 
			    payPoint.amount = ipr.readI32();
				pointList.payPoints.add(payPoint);
			} 
			// remaining header fields are read but not kept
		   ipr.readU16(); 
		   ipr.readU16();  
		   ipr.readUTF8AsStringWithLength(2);
		     ret = true;
					} 
		} catch (Throwable e){} 
		return ret; 
	} 
}
