/*
 * Starts a Utils SDK payment for a numeric code and reports the outcome. pay finds the PayPoint
 * whose id matches the code and stores it, the listener and the context in package-visible fields.
 * It then posts message 1 to a WostorePayHandler, which makes the SDK call on the main looper.
 * WostorePayResultListener later reads those same fields and calls reportPayResult. A second pay
 * before the result arrives replaces currentPoint and the listener.
 */
package com.belsanex.cn.ganga.offline.wostore.stub;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.belsanex.cn.ganga.offline.basic.IPW;
import com.belsanex.cn.ganga.offline.basic.SFPayAdapter;
import com.belsanex.cn.ganga.offline.basic.SFUtilsInterface;
import com.belsanex.cn.ganga.offline.helper.SFIPayResultListener;

public final class WostorePayAdapter implements SFPayAdapter {
	SFIPayResultListener payListener;
	Context context=null;
	PayPoint currentPoint=null;
	private PayPointLoader payPointLoader=null;
	private Handler handler=null;
	
	@Override
	public final boolean isPaid(Context ctx, String code) {
			return false;
	}

	@Override
	public final void pay(Context ctx, String code, SFIPayResultListener listener) {
		try{
			// Cleared first so that a failed lookup leaves no old point behind for the handler or
			// the result listener.
			currentPoint=null;
			payListener = listener;
			context=ctx;
			payPointLoader = PayPointLoader.getInstance();
			PayPointList payPointList = payPointLoader.getPayPoints();
			// The code must be a decimal integer; for example "3" selects the entry with id 3,
			// while a non-number throws and takes the catch path.
			int pointId=Integer.parseInt(code);
				for(int k=0;k<payPointList.payPoints.size();k++){
					PayPoint payPoint=(PayPoint)payPointList.payPoints.get(k);
					if(payPoint.id==pointId){
						currentPoint=payPoint;
						break;
					}
				}
			// An unknown code calls no listener method, so the caller gets no result.
			if(currentPoint==null){
				Log.e("wostore","Do not find pay point !");
				return;
			}
			if(handler==null)
				handler=new WostorePayHandler(this,context.getMainLooper());
			
			if(handler!=null){
				handler.sendEmptyMessage(1);
			}
		}catch(Throwable e){
			// Any failure makes the same sp(false) call that ends every result path, and the
			// listener is not called.
			SFUtilsInterface.sp(false);
		}
	}
	
	@Override
	public final boolean recharge(Context context, String pid, int amount, String orderId,String userId, SFIPayResultListener listener) {
		return false;		
	}
	
	@Override
	public final void setPaid(Context ctx, String code) {
		
	}

	
	@Override
	public final void showUI(Context ctx) {}

	
	@Override
	public final byte[] call(Context ctx, byte[] data) {	
		return null;
	}

	
	/**
	 * Builds a result record and passes it to SFUtilsInterface.a, then calls up twice. Any
	 * failure, such as a null currentPoint, is swallowed.
	 */
	public final void reportPayResult(int ret,String resultMsg){
		try{
			int channelId=SFUtilsInterface.gv(SFChannelAdapter.class.getName());
			String channelUserId=SFUtilsInterface.gc(SFChannelAdapter.class.getName());
			int oldPayPointId=currentPoint.id;
			// The reported amount is price times type; for example, price 200 and type 3 give 600.
			int realAmount=currentPoint.price*currentPoint.type;
			IPW ipw = SFUtilsInterface.iw();
			ipw.writeI32(0x69);
			ipw.writeU32(0);
			ipw.writeI64(SFUtilsInterface.gi()); 
			ipw.writeI32(oldPayPointId); 
			ipw.writeI32(channelId); 
			ipw.writeUTF8WithLength(channelUserId, 2);
			ipw.writeI32(realAmount);
			ipw.writeI16(ret);
			ipw.writeI64(System.currentTimeMillis());
			ipw.writeUTF8WithLength(resultMsg, 2);
			// Overwrites the zero at offset 4 with the total length minus 8, which is the size of
			// everything after the first two 4-byte fields; for a 60-byte record it stores 52.
			ipw.writeI32At(ipw.getLength()-8, 4);
			SFUtilsInterface.a(ipw.toByteArray(), ipw.getLength());
			SFUtilsInterface.up(this.context);
			SFUtilsInterface.up(this.context);
		}catch(Throwable e){
			
		}
	}
	
}
