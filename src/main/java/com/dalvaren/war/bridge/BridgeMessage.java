package com.dalvaren.war.bridge;

import com.dalvaren.war.store.JsonParams;

public class BridgeMessage {
    private JsonParams _wapper = new JsonParams();

    public void putString(String key, String value) {
        _wapper.AddString(key, value);
    }

    public void putJson(String val) {
        _wapper.AddJsonStrint(val);
    }

    public int getInt(String inputkey) {
        return _wapper.GetIntVal(inputkey);
    }

    public double getDouble(String inputkey) {
        return _wapper.GetDoubleVal(inputkey);
    }

    public String getString(String inputkey) {
        return _wapper.GetStrVal(inputkey);
    }

    public String toJson() {
        return _wapper.GetJsonStrVal();
    }
}
