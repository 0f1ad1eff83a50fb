/*
 * Maps the SDK result code to listener callbacks and a report. Code 1 is success: it also passes
 * the point's id, flag and amount to SFUtilsInterface.s and reports 0. Code 2 is failure, code 3
 * is cancel, and any other code is treated as failure; these three paths report 0xffff. Every path
 * ends with SFUtilsInterface.sp(false).
 */
package com.belsanex.cn.ganga.offline.wostore.stub;

import com.belsanex.cn.ganga.offline.basic.SFUtilsInterface;
import com.unicom.dcLoader.Utils;

public final class WostorePayResultListener implements Utils.UnipayPayResultListener {
	private WostorePayAdapter adapter;
	
	public  WostorePayResultListener(WostorePayAdapter adapter){
		this.adapter = adapter;
	}
	
	@Override
	public final void PayResult(String resultMsg,int resultCode, int subCode,String msg) {
		switch(resultCode){
		case 1:
			adapter.payListener.onSuccess("SUCCESS");
			SFUtilsInterface.s(SFUtilsInterface.getCtx(),adapter.currentPoint.id,adapter.currentPoint.flag,adapter.currentPoint.amount);
			adapter.reportPayResult(0,msg);
			SFUtilsInterface.sp(false);
			break;
		case 2:
			adapter.payListener.onFailed("FAILED");
			adapter.reportPayResult(0xffff,msg);
			SFUtilsInterface.sp(false);
			break;
		case 3:
			adapter.payListener.onCanceled("CANCEL");
			adapter.reportPayResult(0xffff,"CANCEL");
			SFUtilsInterface.sp(false);
			break;
		default:
			adapter.payListener.onFailed("FAILED");
			adapter.reportPayResult(0xffff,"OTHERERROR");
			SFUtilsInterface.sp(false);
			break;
		}
	}
}
