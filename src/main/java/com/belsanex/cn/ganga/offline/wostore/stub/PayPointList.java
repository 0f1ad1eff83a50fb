/*
 * Raw-typed list of PayPoint entries; readers cast each element back to PayPoint.
 */
package com.belsanex.cn.ganga.offline.wostore.stub;

import java.util.ArrayList;
import java.util.List;

public final class PayPointList {
	public List payPoints; 
	public PayPointList(){ 
		payPoints = new ArrayList();
		}
}
