/*
 * Carries a board id and a session ID as plain strings.
 */
package com.th.th_entity;

public class UpdateInstructioEnity {
    public String maxid; //主板id
    public String sessionID; //判断是否登陆
}
