/*
 * Maps a numeric screen id to a fresh fragment. Ids 101 and 102 both give the login fragment. Any
 * other unlisted id gives null, so callers must check the result.
 */
package com.dalvaren.warutils;

import com.dalvaren.warsdk.fragsofwar.BaseFragment;
import com.dalvaren.warsdk.fragsofwar.BindAllFragment;
import com.dalvaren.warsdk.fragsofwar.LoginFrag;
import com.dalvaren.warsdk.fragsofwar.PayAllFragment;
import com.dalvaren.warsdk.fragsofwar.PayChooseFragment;
import com.dalvaren.warsdk.fragsofwar.warBindAccountFragment;
import com.dalvaren.warsdk.fragsofwar.warBindTipsFragment;
import com.dalvaren.warsdk.fragsofwar.warEmailBindFragment;
import com.dalvaren.warsdk.fragsofwar.warpayFragment;

/**
 * Screen id (as used by AllFragForWar) to a new fragment; unknown ids give null.
 */
public class FragmentCreatroUtils {

	public static BaseFragment createNewFragment(int id) {
		// Each call builds a new instance, so no fragment state is shared between uses.
		switch (id) {
		case 101:
		case 102:
			return new LoginFrag();
		case 2101:
			return new PayChooseFragment();
		case 2106:
			return new warBindAccountFragment();
		case 2107:
			return new warEmailBindFragment();
		case 1104:
			return new warBindTipsFragment();
		case 1105:
			return new BindAllFragment();
		case 2108:
			return new warpayFragment();
		case 2109:
			return new PayAllFragment();
		default:
			return null;
		}
	}
}
