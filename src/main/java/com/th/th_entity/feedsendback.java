package com.th.th_entity;

/**
 * 接口返回结果(Status 状态, ID 标识, Error 错误), 与 ResultDataEntiy 同一结构
 */
public class feedsendback extends ResultDataEntiy {
}
