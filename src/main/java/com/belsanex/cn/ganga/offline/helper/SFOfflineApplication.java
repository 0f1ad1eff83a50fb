/*
 * Application subclass that prepares payment SDKs before any activity runs. attachBaseContext,
 * which Android calls before onCreate, installs the billing jar through a reflected DexHelper. It
 * does so only when that asset exists and the subscriber ID falls in the first prefix group.
 * onCreate then loads the native library megjb if it can be found, and initializes the Utils SDK
 * with a result listener that ignores results.
 */
package com.belsanex.cn.ganga.offline.helper;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.telephony.TelephonyManager;

import com.unicom.dcLoader.Utils;

import dalvik.system.PathClassLoader;

import java.io.File;
import java.io.IOException;

public class SFOfflineApplication extends Application {	
	@Override
	public void onCreate() {
		super.onCreate();
			if(isLibExist("megjb")){
				System.loadLibrary("megjb");
			}
		
		Utils.getInstances().initSDK(this, new Utils.UnipayPayResultListener() {
			@Override
			public void PayResult(String code, int result, int subCode, String msg) {
			}
		});
	}
	
	@SuppressLint("NewApi")
	public boolean isLibExist(String libName){
		// Looks first where the class loader would resolve the library. It then falls back to
		// scanning each directory of java.library.path for the platform file name; for example
		// "megjb" maps to "libmegjb.so" on Android.
		boolean found = false;
		
		PathClassLoader classLoader = (PathClassLoader) getClassLoader();
		String libPath = classLoader.findLibrary(libName);
		if (libPath != null) {
			File libFile = new File(libPath);
			if (libFile.exists())
				return true;
		}
		
		// When the properties are unset, "." becomes the only search directory, with ":" and "/"
		// as separators.
		String libraryPath = System.getProperty("java.library.path", ".");
		String pathSep = System.getProperty("path.separator", ":");
		String fileSep = System.getProperty("file.separator", "/");
		String[] paths = libraryPath.split(pathSep);
		// Add a trailing fileSeparator to all paths
		for (int i = 0; i < paths.length; i++) {
			if (!paths[i].endsWith(fileSep)) {
				paths[i] += fileSep;
			}
		}
		// mapLibraryName adds the platform prefix and suffix, so the loop compares real file names
		// rather than bare library names.
		libName = System.mapLibraryName(libName);
		for (String path : paths) {
			File aLibFile = new File(path + libName);
			if ((aLibFile.exists())) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * 判断jar包是否存在
	 */
	public boolean isJarExist(String filename){
		// Only the top level of the assets is listed, so a jar in a subfolder is not found. An
		// IOException is printed and counts as not found. The argument is trimmed before
		// comparison; the listed names are not.
		boolean found = false;
		AssetManager assets = getAssets();
		
		try {
			String[] list = assets.list("");
			for (int i = 0;i < list.length;i++)
			{
				if(list[i].equals(filename.trim())){
					found = true;
					break;
				}
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return found;
	}
		
	@Override
	protected void attachBaseContext(Context base){
		super.attachBaseContext(base);
		
		// This runs before onCreate, so the jar is installed before the Utils SDK is initialized
		// there.
		if(isJarExist("mmbilling.3.1.8.jar.protected.jar") && getSmsType() == 1)
		{
			try
			{
				Class dexHelperClass = getClassLoader().loadClass("com.secneo.sdkp.DexHelper");
				// Calls the static install(Application, String) by reflection with this
				// application and the asset name. Any failure, including a missing class, is only
				// printed.
				dexHelperClass.getMethod("install", new Class[] { Application.class, String.class }).invoke(null , new Object[] { this, "mmbilling.3.1.8.jar.protected.jar" });
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns 1, 2 or 3 for the three prefix groups checked below, and 0 when the subscriber ID is
	 * null or matches none.
	 */
	private int getSmsType(){
		int ret =0;
		
	    TelephonyManager telephonyManager = (TelephonyManager) this
	    .getSystemService(Context.TELEPHONY_SERVICE);
		String subscriberId = telephonyManager.getSubscriberId();               
				
		if(subscriberId != null){
			if(subscriberId.startsWith("46000") || subscriberId.startsWith("46002") || subscriberId.startsWith("46007")) {// 移动
				ret = 1;
			
			}
			else if(subscriberId.startsWith("46001") || subscriberId.startsWith("46006"))
			{ //联通
				ret = 2;
			}				
			else if(subscriberId.startsWith("46003") || subscriberId.startsWith("46005") ) //电信
			{
				ret = 3;					
			}
		}
		
		return ret;
	}
	
}
