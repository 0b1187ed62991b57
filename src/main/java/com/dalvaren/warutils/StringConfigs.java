package com.dalvaren.warutils;

/**
 * Preference keys and fixed values of the SDK.
 */
public class StringConfigs {

	// preference file of warFileTools
	public static final String EG_SDK_PREF_TAG = "war_sdk_pref";

	// keys in EG_SDK_PREF_TAG
	public static final String EG_SDK_DEVICEID = "war_sdk_device_id";
	public static final String EG_SDK_ADID = "war_sdk_adid";
	public static final String EG_SDK_LOGIN_TYPE = "war_sdk_login_type";
	public static final String EG_LOGIN_DIRECTLY = "war_login_directly";
	public static final String EG_ACC_CURSOR = "war_acc_cursor";
	// saved accounts: the account index is appended to these
	public static final String EG_SDK_LOGIN_NAME = "war_sdk_login_name_";
	public static final String EG_SDK_LOGIN_OLDPWD = "war_sdk_login_oldpwd_";
	public static final String EG_SDK_LOGIN_NEWPWD = "war_sdk_login_newpwd_";
	public static final String EG_ACC_LOGIN_TYPE = "war_acc_login_type_";

	// old games: file on external storage
	public static final String EG_SDK_SDCARD_DIR = "/warsdk/";
	public static final String EG_SDK_SDCARD_FILE = "/cfg.txt";

	public static final String EG_HOST_CENTER_MAIN_URL = ConfigUrls.CENTER_HOST_USER_CENTER_URL;

	// paths of the user center's index pages
	public static final String[] indexarray = { "/center/index" };

	// official pay merchant (placeholders)
	public static final String CPID = "YOUR_CP_ID";
	public static final String CP_TOKEN = "YOUR_CP_TOKEN";
}
