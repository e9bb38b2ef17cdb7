/*
 * Holds a single device name field, ControllerName.
 */
package com.th.th_entity;

public class ProductEntiy { //设备内容
    public String ControllerName;

}
