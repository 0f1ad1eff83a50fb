package com.belsanex.cn.ganga.offline.cmcc.stub;

/**
 * CMCC settings as read from the data file by CmccConfigLoader.
 */
public final class CmccConfig {
	/**
	 * Filled in the order parseConfig reads them: three strings, then exitMode.
	 */
	public String appName;
	public String companyName;
	public String servicePhone;
	public int exitMode;
}
