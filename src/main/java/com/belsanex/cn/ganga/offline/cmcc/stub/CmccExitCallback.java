/*
 * Relays the SDK's exit decision to the adapter's current exitListener: confirm reports true,
 * cancel reports false, and nothing happens when no listener is set.
 */
package com.belsanex.cn.ganga.offline.cmcc.stub;

import cn.cmgame.billing.api.GameInterface;

final class CmccExitCallback implements GameInterface.GameExitCallback {
	private CmccBasicAdapter owner;
	
	CmccExitCallback(CmccBasicAdapter owner){
		this.owner=owner;
	}

	@Override
	public final void onConfirmExit() {
		if(owner.exitListener!=null){
			owner.exitListener.onGameExit(true);
		}
	}

    @Override
	public final void onCancelExit() {
    	if(owner.exitListener!=null){
    		owner.exitListener.onGameExit(false);
		}
	}
}
