/*
 * Holds two class names as arrays of character codes instead of string literals. They become names
 * only through new String(bytes), as WostoreBasicAdapter does with a similar array. Keep each
 * array in step with the doc comment above it.
 */
package com.belsanex.cn.ganga.offline.wostore.constants;

public final class ClassNames {
	/**
	 * com.belsanex.cn.ganga.offline.wostore.stub.SFChannelAdapter
	 */
	public final static byte[] channelAdapterClassName = { 99, 111, 109, 46, 115, 110, 111, 119, 102, 105, 115, 104, 46, 99, 110, 46, 103, 97, 110, 103, 97, 46, 111, 102, 102, 108, 105, 110, 101, 46, 119, 111, 115, 116, 111, 114, 101, 46, 115, 116, 117, 98, 46, 83, 70, 67, 104, 97, 110, 110, 101, 108, 65, 100, 97, 112, 116, 101, 114 };
	/**
	 * "com.belsanex.cn.ganga.offline.wostore.stub.SFInitListenerFactory"
	 */
	public final static byte[] initListenerFactoryClassName = { 99, 111, 109, 46, 115, 110, 111, 119, 102, 105, 115, 104, 46, 99, 110, 46, 103, 97, 110, 103, 97, 46, 111, 102, 102, 108, 105, 110, 101, 46, 119, 111, 115, 116, 111, 114, 101, 46, 115, 116, 117, 98, 46, 83, 70, 73, 110, 105, 116, 76, 105, 115, 116, 101, 110, 101, 114, 70, 97, 99, 116, 111, 114, 121 };
}
