/*
 * Stores SDK key/value strings in SharedPreferences under StringConfigs.EG_SDK_PREF_TAG. For old
 * games (BaseMgr.getIsOldGame) it also reads a pipe-separated key=value file on external storage.
 * readString looks in preferences first. Only when that value is empty does it consult the sd-card
 * file, and it copies any value found there into preferences. updateFileByKey and clearPrefs
 * remove entries from that file, and clearPrefs clears preferences only when the file was not
 * rewritten. A separate helper loads an asset .properties file into a caller's map.
 */
package com.dalvaren.warutils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.dalvaren.warsdk.mgr.BaseMgr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class warFileTools {

	private static final String TAG = warFileTools.class.getSimpleName();
	
	/**
	 * 判断SD卡是否存在
	 */
	public static boolean isSdCardExist() {
		String state = android.os.Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts, so a read-only mount reports false.
		if (state.equals(android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 读入int
	 */
	public static int readInt(Context context, String key, int def){
		int ret = def;
		String record = readString(context, key);
		
		// A null or empty record keeps def. Otherwise def is passed on as the fallback, so a
		// stored "12" gives 12.
		if(record != null && record.length() > 0){
			ret = BasicUtil.getIntFromString(record, ret);
		}

		return ret;
	}
	
	/**
	 * 读入string
	 */
	public static String readString(Context context, String key){
		String str = "";

		str = warPerfenceutils.getStrByPref(context, key, "",
				StringConfigs.EG_SDK_PREF_TAG);

		// The sd-card lookup runs only when preferences hold nothing for the key and the game is
		// marked old.
		if (BaseMgr.getInstance().getIsOldGame() && TextUtils.isEmpty(str)) {
			// sdk之前版本在sdcard存记录
			if (isSdCardExist()) {
				Map<String, String> map = readPrefsFromSdcard();
				if(map != null && map.containsKey(key)){
					// The found value is copied into preferences so later reads are served from
					// there. The entry in the sd-card file is left in place.
					str = map.get(key);
					// 移到preference
					saveString(context, key, str);
				}
			}
		}

		return str;
	}
	
	/**
	 * 保存int
	 */
	public static void saveInt(Context context, String key, int value){
		saveString(context, key, String.valueOf(value));
	}
	
	/**
	 * 保存string
	 */
	public static void saveString(Context context, String key, String value){
		BasicUtil.log(TAG, "saveString to data:" + key + "=" + value);
		
		warPerfenceutils.saveByPref(context, key, value,
				StringConfigs.EG_SDK_PREF_TAG);
	}
	
	/**
	 * Removes the key only from the sd-card file, never from preferences. The file is rewritten
	 * only when the key was actually present.
	 */
	public static void updateFileByKey(String key, String value){
		boolean sdCardExist = isSdCardExist();
		boolean isOldGame = BaseMgr.getInstance().getIsOldGame();
		if (sdCardExist && isOldGame) {
			Map<String, String> map = readPrefsFromSdcard();
			
			if(map != null && map.containsKey(key)){
				map.remove(key);
				writePrefsToSdcard(map);
			}
		}
	}
	
	private static Map<String, String> readPrefsFromSdcard() {
		Map<String, String> map = null;
		
		String pFilePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ StringConfigs.EG_SDK_SDCARD_DIR
				+ StringConfigs.EG_SDK_SDCARD_FILE;

		File configFile = new File(pFilePath);

		if (configFile.exists()) {
			FileInputStream fis = null;

			try {
				fis = new FileInputStream(configFile);
				// available() is taken as the file size, and one read fills a buffer one byte
				// larger. The method returns null when the file is missing or empty, or when
				// reading throws.
				int size = fis.available();

				if (size > 0) {
					byte[] dataBytes = new byte[size + 1];
					int len = fis.read(dataBytes);

					if (len > 0) {
						// The bytes are decoded with the platform default charset.
						String dataString = new String(dataBytes, 0, len);
						map = getKeyValueMap(dataString);
					}
				}
			} catch (Exception err) {
				err.printStackTrace();
			} finally {
				IOStreamutilstrainer.closeInputStream(fis);
			}
		}
		
		return map;
	}

	private static Map<String, String> getKeyValueMap(String dataString) {
		Map<String, String> map = new HashMap<String, String>();
		// "a=1|b=2" becomes {a=1, b=2}.
		String[] pieces = dataString.split("\\|");
		
		for (String str : pieces) {
			// indexOf > 0 skips pieces with no '=' and pieces starting with '=', such as "=x".
			if(str.indexOf("=") > 0){
				// Only the first two parts are kept, so "k=v=w" stores k→v. "k=" splits to ["k"]
				// and is skipped.
				String[] mapPieces = str.split("=");
				
				if(mapPieces.length >= 2){
					map.put(mapPieces[0], mapPieces[1]);
				}
			}
		}
		
		return map;
	}
	
	private static boolean writePrefsToSdcard(Map<String, String> map) {
		String pFilePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ StringConfigs.EG_SDK_SDCARD_DIR;
		File configDir = new File(pFilePath);

		if(!configDir.exists()){
			// mkdir creates only the last directory, and the check that follows returns false if
			// it still does not exist.
			configDir.mkdir();
		}
		
		if(!configDir.exists()){
			return false;
		}

		return IOStreamutilstrainer.writeMapByOs(map, new File(configDir.getAbsolutePath() + StringConfigs.EG_SDK_SDCARD_FILE));
	}
	
	/**
	 * 删除oldsdk的sp
	 */
	public static void clearPrefs(Context context) {
		// On the old-game path the sd-card file is overwritten with an empty map. If that
		// succeeds, preferences are left untouched.
		boolean succuess = false;

		if (BaseMgr.getInstance().getIsOldGame() && isSdCardExist()) {
			succuess = clearPrefsOfSdcard();
			
			if(succuess){
				BasicUtil.log(TAG, "clearPrefs form sd card!");
			}
		}
		
		if(!succuess){
			warPerfenceutils.clearFileByPref(context, StringConfigs.EG_SDK_PREF_TAG);
		}
	}

	private static boolean clearPrefsOfSdcard() {
		Map<String, String> map = new HashMap<String, String>();
		
		return writePrefsToSdcard(map);
	}
	
	private static Properties getProperties(Context context, String fileName) {  
	     Properties props = new Properties();  
	     // try-with-resources closes the asset stream. A missing asset or read error yields an
	     // empty Properties object.
	     try (InputStream in = context.getAssets().open(fileName)) {
		     props.load(in);
	     }  
	     catch (FileNotFoundException e) {  
	         e.printStackTrace();  
	     }  
	     catch (IOException e) {  
	         e.printStackTrace();  
	     }  
	     return props;  
	}

	/**
	 * The given map is filled in place and returned, so it must be non-null, and existing keys are
	 * overwritten by the file's values.
	 */
	public static Map<String, String> getProperties2Map(Context context, String fileName, Map<String, String> map){
		Properties ps = getProperties(context, fileName);
	    for (Enumeration enu = ps.propertyNames(); enu.hasMoreElements();) {
			String key = (String) enu.nextElement();
			map.put(key, ps.getProperty(key));
	    }
	    
	    return map;
	}
}
