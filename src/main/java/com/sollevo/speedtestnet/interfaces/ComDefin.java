/*
 * Holds shared string constants used as host, database and preference file names, and as setting
 * keys and values; interface fields are implicitly public static final.
 */
package com.sollevo.speedtestnet.interfaces;

public interface ComDefin {
	public static String pingAddress = "www.baidu.com";
	public static String dataBaseName = "speed_test_net";
	public static String isOpenADKey = "isOpenAD";
	public static String isOpenADValue = "open";

	public static String intoNum = "into_app_num";
	public static String intoAppNum = "intoAppNum";
	public static String yaoyiyao_bg = "yaoyiyao_bg";
	public static String share_file_name = "speed_test_net";
}
