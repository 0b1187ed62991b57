package com.dalvaren.warutils;

import android.content.Context;

/**
 * Server result code to the message shown to the user: string "war_state_code_<code>"
 * ("minus_" for negative codes), or "war_state_code_unknown" with the code for other codes.
 */
public class StateCodeUtil {

	private static final int[] KNOWN_CODES = { 0, 2, -1, -200, 1001, 2001, 2002, 2003, 2004, 2005, 2007,
			2016, 2017, 2029, 3001 };

	public static String getStringByCode(Context context, int code) {
		for (int known : KNOWN_CODES) {
			if (known == code) {
				String suffix = code < 0 ? "minus_" + (-code) : String.valueOf(code);
				return ResUtils.getString(context, "war_state_code_" + suffix);
			}
		}
		return context.getString(ResUtils.getStringId(context, "war_state_code_unknown"), code);
	}
}
