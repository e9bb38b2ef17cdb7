package com.th.th_entity;

public class UpdateVersion {

    public String ProjectName;//测试保留字段
    public String VersionCode; //解释系统提示框上的数字
    public String Version;//系统版本号
    public String FilePath;//地址
    public String UpdateTime;//更新时间
    /**
     * IsForced is text, not a boolean; callers must compare its string value.
     */
    public String IsForced;//是否强制更新
    public String VersionDetail;//描述

}
