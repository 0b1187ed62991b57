/*
 * Keeps the list of remembered login accounts, with index 0 as the default, mirrored in storage
 * through warFileTools under indexed keys (name, old password, new password and type, each
 * followed by a slot number) plus a count under EG_ACC_CURSOR. getInstance creates and loads the
 * list on first use. Every method that changes the list then calls saveAccounts to rewrite
 * storage. Entries with a null or empty name are skipped on both load and save, so stored slots
 * stay contiguous from 0.
 */
package com.dalvaren.warsdk.mgr;

import android.content.Context;

import com.dalvaren.warsdk.warsdks.warImpl;
import com.dalvaren.warutils.StringConfigs;
import com.dalvaren.warutils.warFileTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AccountUserMgr {
    private static AccountUserMgr mInstance;
    public List<Account> accounts;

    /**
     * Plain holder for one remembered login; any field may be null.
     */
    public static class Account {
        public String account;
        public String new_pwd;
        public String old_pwd;
        public String type;

        public Account(String account, String oldPwd, String newPwd, String type) {
            this.account = account;
            this.old_pwd = oldPwd;
            this.new_pwd = newPwd;
            this.type = type;
        }

        public Account() {
            this.account = null;
            this.old_pwd = null;
            this.new_pwd = null;
            this.type = null;
        }

    }

    /**
     * The first call loads from storage, so the warImpl context must already be available then.
     */
    public static AccountUserMgr getInstance() {
        if (mInstance == null) {
            mInstance = new AccountUserMgr();
            mInstance.loadAccounts();
        }

        return mInstance;
    }

    public static Context getContext() {
        return warImpl.getInstance().getContext();
    }

    private void loadAccounts() {
        Context context = getContext();
        // With no stored count the default 0 leaves the list empty.
        int savedCnt = warFileTools.readInt(context, StringConfigs.EG_ACC_CURSOR, 0);
        accounts = new ArrayList<Account>();
        addAccounts(context, savedCnt);
        return;
    }

    private void addAccounts(Context context, int size) {
        for (int i = 0; i < size; i = i + 1) {
            String account = warFileTools.readString(context, StringConfigs.EG_SDK_LOGIN_NAME + i);
            String oldPwd = warFileTools.readString(context, StringConfigs.EG_SDK_LOGIN_OLDPWD + i);
            String newPwd = warFileTools.readString(context, StringConfigs.EG_SDK_LOGIN_NEWPWD + i);
            String type = warFileTools.readString(context, StringConfigs.EG_ACC_LOGIN_TYPE + i);

            // Empty slots are dropped, so the list can be shorter than the stored count.
            if (account == null || account.length() < 1) {
                continue;
            }

            accounts.add(new Account(account, oldPwd, newPwd, type));
        }

        return;
    }

    public void saveAccounts() {
        Context context = getContext();
        if (accounts == null) {
            warFileTools.clearPrefs(context);
            return;
        }

        // The count is written after the entries. Slots at or above the new count from earlier
        // saves stay in storage but are not read back, because loading stops at the count; for
        // example, 3 saved accounts minus one writes slots 0 and 1 and a count of 2.
        int cnt = writeAccounts(context, 0);
        warFileTools.saveInt(context, StringConfigs.EG_ACC_CURSOR, cnt);
    }

    /**
     * cnt is both the next slot number and, on return, how many entries were written; skipped
     * entries leave no gap.
     */
    private int writeAccounts(Context context, int cnt) {
        for (int i = 0; i < accounts.size(); i = i + 1) {
            if (accounts.get(i).account == null || accounts.get(i).account.length() < 1) {
                continue;
            }

            warFileTools.saveString(context, StringConfigs.EG_SDK_LOGIN_NAME + cnt, accounts.get(i).account);
            warFileTools.saveString(context, StringConfigs.EG_SDK_LOGIN_OLDPWD + cnt, accounts.get(i).old_pwd);
            warFileTools.saveString(context, StringConfigs.EG_SDK_LOGIN_NEWPWD + cnt, accounts.get(i).new_pwd);
            warFileTools.saveString(context, StringConfigs.EG_ACC_LOGIN_TYPE + cnt, accounts.get(i).type);
            cnt++;
        }

        return cnt;
    }

    public Account getDefaultAccount() {
        if (accounts.size() <= 0) {
            return null;
        }
        return accounts.get(0);
    }

    public void setDefaultAccount(int index) {
        // Index 0 is already the default and out-of-range indexes are ignored. For [A, B, C] and
        // index 2 the result is [C, A, B].
        if (index <= 0 || index >= accounts.size()) {
            return;
        }

        Account temp = accounts.get(index);
        accounts.remove(index);
        accounts.add(0, temp);
        saveAccounts();
    }

    public void deleteDefaultPassword() {
        Account account = getDefaultAccount();
        if (account == null) {
            return;
        }
        // Only the passwords are blanked; the name and type stay so the account is still listed.
        account.new_pwd = "";
        account.old_pwd = "";
        saveAccounts();
    }

    public void addDefaultAccount(Account newAcc) {
        // After these two passes the name appears once, at the front: [A, B, C] plus a new B gives
        // [B, A, C]. A new account with a null name removes nothing, and saveAccounts then leaves
        // it out of storage.
        if (accounts.size() > 0 && accounts.get(0).account != null && newAcc.account != null) {
            if (accounts.get(0).account.contentEquals(newAcc.account)) {
                accounts.remove(0);
            }
        }

        Iterator<Account> it = accounts.iterator();
        while (it.hasNext()){
            Account x = it.next();
            if (x != null && x.account != null && x.account.equals(newAcc.account)){
                it.remove();
            }
        }

        accounts.add(0, newAcc);
        saveAccounts();
    }

    public void removeAccountAt(int index) {
        if (this.accounts == null) {
            return;
        }

        // Indexes at or past the end are ignored.
        if (index >= this.accounts.size()) {
            return;
        }

        this.accounts.remove(index);
        saveAccounts();
    }

    public Account getAccountAt(int index) {
        if (this.accounts == null || this.accounts.size() <= 0) {
            return null;
        }

        return this.accounts.get(index);
    }

    public int getAccCnt() {
        return this.accounts.size();
    }

    public Account getAccountByName(String name) {
        if (this.accounts == null) {
            return null;
        }

        if (name == null) {
            return null;
        }

        // Linear scan returning the first entry whose name matches exactly; null entries and null
        // names are skipped.
        for (Account a : this.accounts) {
            if (a == null || a.account == null) {
                continue;
            }

            if (a.account.contentEquals(name)) {
                return a;
            }
        }

        return null;
    }
}
