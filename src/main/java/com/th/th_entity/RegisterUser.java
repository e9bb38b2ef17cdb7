package com.th.th_entity;

/**
 * Plain holder; every value starts null, including sessionID and src.
 */
public class RegisterUser { //用户内容
    public String account; //登录账号
    public String pw; //注册密码
    public String actioncode; //动作码
    public String actionstart; //动作激活
    public String sessionID; //秘钥
    public String src; //来源
}
