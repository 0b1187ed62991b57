/*
 * Builds every server endpoint by appending a fixed path to one base URL. The base comes from the
 * system property "war.server", with a built-in default when the property is not set. The paths
 * fall into user, pay, config, event and center groups.
 */
package com.dalvaren.warutils;

/**
 * Platform server endpoints, all on one base that the system property "war.server" sets.
 */
public class ConfigUrls {

	/**
	 * A compile-time constant, so classes that read it inline the value, and changing it means
	 * recompiling them.
	 */
	public static final String SDK_VER = "1.0";

	/**
	 * The property is read once, when this class is initialized. It must therefore be set before
	 * anything touches ConfigUrls, and later changes have no effect.
	 */
	public static final String LOGIN_HOST_URL = System.getProperty("war.server", "https://platform.example");

	/**
	 * Each path starts with "/", so the base must not end with a slash, or the URL gets a doubled
	 * one.
	 */
	public static final String LOGIN_HOST_REG_URL = LOGIN_HOST_URL + "/user/register";
	public static final String LOGIN_HOST_LOGIN_URL = LOGIN_HOST_URL + "/user/login";
	public static final String LOGIN_HOST_FAST_LOGIN_URL = LOGIN_HOST_URL + "/user/fast_login";
	public static final String LOGIN_HOST_FB_FAST_LOGIN_URL = LOGIN_HOST_URL + "/user/fb_login";
	public static final String LOGIN_HOST_FAST_DEVICE_URL = LOGIN_HOST_URL + "/user/device_login";
	public static final String LOGIN_HOST_BINDING_REGIST = LOGIN_HOST_URL + "/user/register_bind";
	public static final String LOGIN_GET_BIND_INFO_URL = LOGIN_HOST_URL + "/user/bind_info";
	public static final String LOGIN_REMOVE_BIND_URL = LOGIN_HOST_URL + "/user/remove_bind";
	public static final String LOGIN_BIND_THIRD_URL = LOGIN_HOST_URL + "/user/bind_third";
	public static final String HOST_GET_EMAIL_URL = LOGIN_HOST_URL + "/user/get_email";
	public static final String HOST_BIND_EMAIL_URL = LOGIN_HOST_URL + "/user/bind_email";
	public static final String HOST_GET_GENE_URL = LOGIN_HOST_URL + "/user/gene_device_id";

	/**
	 * Payment endpoints: orders, Google orders and notification, and third-party pay users.
	 */
	public static final String HOST_GET_ORDERID_URL = LOGIN_HOST_URL + "/pay/order";
	public static final String HOST_GET_GOOGLE_ORDERID_URL = LOGIN_HOST_URL + "/pay/google_order";
	public static final String GOOGLE_EG_NOTIFY = LOGIN_HOST_URL + "/pay/google_notify";
	public static final String HOST_GET_THIRD_PAY_USER = LOGIN_HOST_URL + "/pay/third_pay_user";

	/**
	 * The config sync and Google key endpoints, whose answers JsonParserTools stores.
	 */
	public static final String HOST_OLCFG_URL = LOGIN_HOST_URL + "/config/sync";
	public static final String HOST_GET_GOOGLE_KEY_URL = LOGIN_HOST_URL + "/config/google_key";

	public static final String PUT_EVENT_INSERT = LOGIN_HOST_URL + "/event/insert";
	public static final String PUT_EVENT_ONCREATE = LOGIN_HOST_URL + "/event/oncreate";

	public static final String CENTER_HOST_USER_CENTER_URL = LOGIN_HOST_URL + "/center/index";
	public static final String CENTER_HOST_H5_PAY_URL = LOGIN_HOST_URL + "/center/h5pay";
}
