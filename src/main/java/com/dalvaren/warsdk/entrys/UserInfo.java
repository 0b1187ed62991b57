package com.dalvaren.warsdk.entrys;

import java.util.ArrayList;
import java.util.List;

public class UserInfo {
    public String longUid;// 登录 大数uid
    public String cp_uid;// uid 游戏内ID
    public String cp_token;// token 令牌
    public boolean is_email_bound = false; //是否邮箱绑定  true 已绑定  fasle 未绑定
    public boolean is_account_bound = false; //是否账号绑定  true 已绑定  fasle 未绑定
    /**
     * Starts as an empty list, not null, until it is reassigned.
     */
    public List<String> bound_type_list = new ArrayList<>();//账号绑定类型
}
