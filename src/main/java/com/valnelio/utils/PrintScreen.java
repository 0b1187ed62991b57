package com.valnelio.utils;

import com.dalvaren.war.m29ain.Ky3pqjl;

public class PrintScreen {
    /**
     * Always returns an empty string; its only effect is notifying the bridge.
     */
    public String getPrintScreenMsg() {
        Ky3pqjl.instance.notifyPrintScreen();
        return "";
    }
}
