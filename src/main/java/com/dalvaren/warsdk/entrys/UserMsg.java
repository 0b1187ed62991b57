/*
 * Holds the current login: name, ids, token, binding and visitor flags, a result code and
 * third-party account data. clear() resets most of it. isBindAcc and isVisitor report their flags
 * only while LoginTools says a user is logged in, so stale flags read false after logout.
 */
package com.dalvaren.warsdk.entrys;

import com.dalvaren.warsdk.mgr.LoginTools;

public class UserMsg {
	public String name;
	public String longUid;// 长uid
	public String uid;
	public String token;
	public boolean isSlient = false;
	public boolean emailBand = false;//是否绑定邮箱
	public boolean isAccountBand = false;//是否绑定账号
	public boolean isRegistEvent = false;//是否上报注册事件
	public boolean isVisitor = false;//是否是游客
	/**
	 * Starts at 2, and clear() sets it back to 2.
	 */
	public int code = 2 ;
	public String thirdUid = null;
    public String thirdAccountType = null;
    public String thirdNickName = null;

	/**
	 * Resets the fields to their starting values, except isSlient and thirdNickName, which keep
	 * whatever they held.
	 */
	public void clear() {
		name = null;
		longUid = null;
		uid = null;
		token = null;
		emailBand = false;
		isAccountBand = false;
		isRegistEvent = false;
		isVisitor = false;
		code = 2;
		thirdAccountType = null;
		thirdUid = null;
	}

	public void setVisitor(boolean visitor) {
		isVisitor = visitor;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLongUid() {
		return longUid;
	}

	public void setLongUid(String longUid) {
		this.longUid = longUid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public boolean isSlient() {
		return isSlient;
	}

	public void setSlient(boolean slient) {
		isSlient = slient;
	}

	public boolean isEmailBand() {
		return emailBand;
	}

	public void setEmailBand(boolean emailBand) {
		this.emailBand = emailBand;
	}

	public boolean isAccountBand() {
		return isAccountBand;
	}

	public void setAccountBand(boolean accountBand) {
		isAccountBand = accountBand;
	}

	public boolean isRegistEvent() {
		return isRegistEvent;
	}

	public void setRegistEvent(boolean registEvent) {
		isRegistEvent = registEvent;
	}

	public int  getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getThirdUid() {
		return thirdUid;
	}

	public void setThirdUid(String thirdUid) {
		this.thirdUid = thirdUid;
	}

    public String getThirdAccountType() {
        return thirdAccountType;
    }

    public void setThirdAccountType(String thirdAccountType) {
        this.thirdAccountType = thirdAccountType;
    }

    public String getThirdNickName() {
        return thirdNickName;
    }

    public void setThirdNickName(String thirdNickName) {
        this.thirdNickName = thirdNickName;
    }

    /**
     * True only when the account-bound flag is set and LoginTools reports a login; a flag left set
     * after logout gives false.
     */
    public boolean isBindAcc() {
		return LoginTools.getInstance().isLogined() && isAccountBand;
	}

	/**
	 * Returns false whenever there is no login, even if the field is true; setVisitor writes the
	 * raw field without this check.
	 */
	public boolean isVisitor() {
		return LoginTools.getInstance().isLogined() && isVisitor;
	}
}
