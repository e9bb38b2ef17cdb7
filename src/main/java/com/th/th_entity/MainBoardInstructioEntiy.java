/*
 * Describes one main-board instruction and its control action, with display icons, activation
 * flags and run state, and orders instances by CActionCode.
 */
package com.th.th_entity;

import android.graphics.Bitmap;

/**
 * 主板返回实体
 *
 */
@SuppressWarnings("rawtypes")
public class MainBoardInstructioEntiy implements Comparable {
    public String MBInsName; //主板指令名
    public String MBInsValue; //主板指令值
    public String MBInAction; // 控制行为ID
    public String MCActionID; // 单个控制行为ID
    public String CActionCode; // 控制行为编码
    public String MainBoardSKUID; // 主板规格型号ID
    public String Program_typecode; // 程序类型编码

    public String mbid;
    public String score; // 评分
    public String CActionID; //控制行为id
    public String CActionName;//控制行为名称
    public String NAdd;  //N_添加
    public int NUse;  //N_使用
    public String NActivity;  //N_活跃
    public String FCost;  //F_费用(fen)
    public String BCost;  //B_费用(ben)
    public String CActionTypeCode_Dict;  //类型
    public String DataStatus;//状态码
    public String ProgramCode_Dict;//程序编码
    public String Icon;//图标
    public String isAsmCAction;
    public String IconPressed;//按下时的图标
    public Bitmap bg_normal;
    public Bitmap bg_pressed;
    /**
     * Both flags start as the string "n" rather than null, so a string comparison works before any
     * assignment.
     */
    public String whether_to_activate = "n";
    public String home_page_program_status = "n"; //默认为不可点击
    public String New_status;
    /**
     * Starts false for a new instance.
     */
    public boolean run_status; //运行状态

    @SuppressWarnings("unchecked")
    @Override
    public int compareTo(Object another) {
        MainBoardInstructioEntiy other = (MainBoardInstructioEntiy) another;
        // Text order on CActionCode, so "A10" sorts before "A9"; a null code on either side throws
        // NullPointerException.
        return this.CActionCode.compareTo(other.CActionCode);
    }

}
