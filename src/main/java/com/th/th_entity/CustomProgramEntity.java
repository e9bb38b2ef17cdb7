/*
 * Holds one custom program segment's positions, timers, interval and type.
 */
package com.th.th_entity;

public class CustomProgramEntity {
	
	public int start_position; //开始位置
	public int end_position; //结束位置
	public int start_timer; //开始时间
	public int end_timer; //结束时间
	public int jian_zhi; //间隔时间
	public String type;
	
	
	@Override
	public String toString() {
		// The two position fields are left out of this text.
		return "Myzhi [start_timer=" + start_timer + ", end_timer=" + end_timer
				+ ", jian_zhi=" + jian_zhi + ",type=" + type + "]";
	}
}
