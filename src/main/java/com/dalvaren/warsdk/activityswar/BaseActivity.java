/*
 * Plain Activity subclass that adds no behavior of its own.
 */
package com.dalvaren.warsdk.activityswar;

import android.app.Activity;

public class BaseActivity extends Activity {
}
