/*
 * Thin wrapper over one JsonParams: putJson loads the page's raw JSON, putString adds single
 * entries, the typed getters read values by key and toJson turns the collected values back into a
 * JSON string.
 */
package com.dalvaren.war.bridge;

import com.dalvaren.war.store.JsonParams;

public class BridgeMessage {
    private JsonParams params = new JsonParams();

    public void putString(String key, String value) {
        params.AddString(key, value);
    }

    public void putJson(String json) {
        params.AddJsonString(json);
    }

    public int getInt(String key) {
        return params.GetIntVal(key);
    }

    public double getDouble(String key) {
        return params.GetDoubleVal(key);
    }

    public String getString(String key) {
        return params.GetStrVal(key);
    }

    public String toJson() {
        return params.GetJsonStrVal();
    }
}
