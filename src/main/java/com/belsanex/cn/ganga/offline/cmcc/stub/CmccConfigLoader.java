/*
 * Loads the CMCC settings once and keeps them in a static field. getInstance hands out the single
 * loader, and getConfig reads the whole resource into a buffer and passes the bytes to
 * parseConfig. Any failure while reading or parsing leaves the cached value null, so the next
 * getConfig call tries again.
 */
package com.belsanex.cn.ganga.offline.cmcc.stub;

import com.belsanex.cn.ganga.offline.basic.IPR;
import com.belsanex.cn.ganga.offline.basic.IPW;
import com.belsanex.cn.ganga.offline.basic.SFUtilsInterface;

import java.io.InputStream;

/**
 * Lazy singleton that reads and caches the CMCC settings from a resource; it is not synchronized.
 */
public class CmccConfigLoader {
	private static CmccConfigLoader instance;
	private static CmccConfig config;
	private CmccConfigLoader(){}

	public final CmccConfig getConfig(){
		if(config == null){
			try{
				// A missing resource gives a null stream, so the first read throws and the catch
				// leaves config null.
				InputStream is = CmccConfigLoader.class.getResourceAsStream(SFUtilsInterface.ba()+SFUtilsInterface.cc()+"_cmcc"+".data");
				IPW ipw = SFUtilsInterface.iw();  int len = 4096;  byte[] b = new byte[len];
				while(true){
					// read returns -1 at the end of the stream, which ends the loop; a read of 0
					// bytes writes nothing and the loop continues.
					len = is.read(b, 0, b.length);
					if(len < 0) break;
					if(len > 0) ipw.write(b,0,len);
				}
				config = parseConfig(ipw.toByteArray());
			} catch (Throwable e){
			}
		}
		return config;
	}
	public static CmccConfigLoader getInstance() {
		if (instance == null) instance = new CmccConfigLoader(); return instance;
	}
	// Returns null when the flag differs from SFUtilsInterface.m() or a field is missing.
	private static CmccConfig parseConfig(byte[] data){
		try{
			data = SFUtilsInterface.d(data, 7);
			IPR ipr = SFUtilsInterface.ir(data);
			if((int) ipr.readU32() == SFUtilsInterface.m()){
				CmccConfig ret = new CmccConfig();
				// The three strings and exitMode must be read in this order, the order in which
				// they follow the leading 32-bit value.
				ret.appName = ipr.readUTF8AsStringWithLength(2);
				ret.companyName = ipr.readUTF8AsStringWithLength(2);
				ret.servicePhone = ipr.readUTF8AsStringWithLength(2);
				ret.exitMode = ipr.readU16();
				return ret;
			}
		} catch (Throwable e){}
		return null;
	}
}
