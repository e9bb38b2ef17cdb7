/*
 * Holds one program entry's display state and bitmaps, and orders entries by their key string.
 */
package com.th.th_entity;

import android.graphics.Bitmap;

/**
 * 添加程序比较器使用实体类
 *
 */
@SuppressWarnings("rawtypes")
public class AddProgramEntiy implements Comparable {
    public String index;//下标
    public String key;//key
    public String keyvalue; //实体
    public String is_attivation;// 当前是否选中
    public boolean activation_status = false;//是否激活
    public String ActivityName;
    public String addprgram_conunt;
    public boolean is_activation_program = false; //判断是否可以进行点击事件
    public String MCActionID;
    public Bitmap bg_normal;
    public Bitmap bg_pressed;
    public Bitmap btIcon;
    public boolean isSava = false;

    @SuppressWarnings("unchecked")
    @Override
    public int compareTo(Object another) {
        AddProgramEntiy other = (AddProgramEntiy) another;
        // Compares key as text, so "10" sorts before "9"; a null key or a non-AddProgramEntiy
        // argument throws.
        return this.key.compareTo(other.key);
    }


}
