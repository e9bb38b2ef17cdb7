package com.th.th_entity;

/**
 * 控制行为
 *
 */
public class ControlActionEntity {
	
	//控制行为标识(后台)
	public String CActionID;
	//控制行为code
	public String CActionCode;
	//控制行为名称
	public String CActionName;
	//N_添加
	public String NAdd;
	//N_使用
	public int NUse;
	//N_活跃
	public String NActivity;
	//F_费用(fen)
	public String FCost;
	//B_费用(ben)
	public String BCost;
	//Type类型(_type)
	public String Type;
}
