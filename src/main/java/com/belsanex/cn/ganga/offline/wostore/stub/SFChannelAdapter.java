/*
 * Factory the framework uses for this channel. Each create method builds its Wostore adapter on
 * the first call and returns the same object afterwards; it returns null only if construction
 * throws. getId derives a numeric id by passing the text of the id array to SFUtilsInterface.pl,
 * and getType reports 2.
 */
package com.belsanex.cn.ganga.offline.wostore.stub;

import android.content.Context;

import com.belsanex.cn.ganga.offline.basic.SFBasicAdapterBase;
import com.belsanex.cn.ganga.offline.basic.SFIAdapterFactory;
import com.belsanex.cn.ganga.offline.basic.SFILogoAdapter;
import com.belsanex.cn.ganga.offline.basic.SFPayAdapter;
import com.belsanex.cn.ganga.offline.basic.SFUtilsInterface;

public class SFChannelAdapter implements SFIAdapterFactory{
	/**
	 * Characters are stored as codes and become text only inside getId.
	 */
	private static final byte[] id = {0x7B, 0x43, 0x33, 0x43, 0x34, 0x31, 0x36, 0x41, 0x42, 0x2D, 0x30, 0x31, 0x31, 0x32, 0x46, 0x41, 0x37, 0x33, 0x7D} ;
	private WostoreBasicAdapter basicAdapterUnicom;  
	private WostorePayAdapter payAdapterUnicom;  
	private WostoreLogoAdapter logoAdapterUnicom;
	
	@Override
	public SFBasicAdapterBase createBasicAdapter(Context ctx, String pkg) {		
		SFBasicAdapterBase adapter = null;
		try{
			// Single lazy instance, so state kept by the basic adapter, such as its stored
			// context, persists across calls.
			if(basicAdapterUnicom==null)
				basicAdapterUnicom=new WostoreBasicAdapter();
			adapter = basicAdapterUnicom;
		}catch(Throwable e){e.printStackTrace();}

		return adapter;
	}

	@Override
	public SFPayAdapter createPayAdapter(Context ctx, String pkg) {
		SFPayAdapter adapter = null;
		try{

			if(payAdapterUnicom==null)
				payAdapterUnicom=new WostorePayAdapter();
			adapter = payAdapterUnicom;

		}catch(Throwable e){e.printStackTrace(); }
		
		return adapter;
	}

	@Override
	public SFILogoAdapter createLogoAdapter(Context ctx, String pkg) {
		SFILogoAdapter adapter = null;
		try{
			if(logoAdapterUnicom==null)
				logoAdapterUnicom = new WostoreLogoAdapter();
			adapter = logoAdapterUnicom;			
		}catch(Throwable e){e.printStackTrace(); }		
		
		return adapter;
	}

	@Override
	public long getId() {
		return SFUtilsInterface.pl(new String(id));
	}

	@Override
	public int getType() {
		return 2;
	}
}
