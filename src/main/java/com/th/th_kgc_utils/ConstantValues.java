package com.th.th_kgc_utils;

import java.util.UUID;

/**
 * 常量
 */
public class ConstantValues {
	/* 按摩椅蓝牙串口(RFCOMM)服务的UUID */
	public static final UUID PRIVATE_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");
}
