/*
 * Forwards a print-screen notice to the shared bridge instance, returning an empty string.
 */
package com.valnelio.utils;

import com.dalvaren.war.jsbridge.WarSdkBridge;

public class PrintScreen {
    public String getPrintScreenMsg() {
        WarSdkBridge.instance.notifyPrintScreen();
        return "";
    }
}
