package com.th.th_entity;

/**
 * Status and Error are free strings; no code values are enforced here.
 */
public class ResultDataEntiy {
    public String Status; // 状态
    public String ID;     // 标识
    public String Error; // 错误
}
