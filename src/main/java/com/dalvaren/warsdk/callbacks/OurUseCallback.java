/*
 * Groups three callback interfaces. Each one delivers an integer result code with a payload: the
 * logged-in user's message, an activity URL string, or binding info.
 */
package com.dalvaren.warsdk.callbacks;

import com.dalvaren.warsdk.entrys.BindInfo;
import com.dalvaren.warsdk.entrys.UserMsg;

public interface OurUseCallback {
    public interface LoginCallback {
        public void onLoginResult(int code, UserMsg msg);
    }

    public interface ActCallBack {
        public void getActUrl(int code, String actUrl);
    }

    public interface BindInfoCallback {
        public void onBindInfoResult(int code, BindInfo bindInfo);
    }

}
