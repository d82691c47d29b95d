package com.alvatix.taotumall.config;

/** 服务器地址 (本机的替代服务器) */
public class AppConfig {
	/** 商城接口 */
	public static final String URL = "http://127.0.0.1:8866/mall/";
	/** 一元夺宝接口 */
	public static final String DB_URL = "http://127.0.0.1:8866/one/";
	/** 快递查询 */
	public static final String KD_URL = "http://127.0.0.1:8866/kd/query";
	/** IP定位 */
	public static final String LOCATION_URL = "http://127.0.0.1:8866/iplookup?format=js";
}
