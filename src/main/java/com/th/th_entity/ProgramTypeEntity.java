/*
 * Pairs a program type label with its type code.
 */
package com.th.th_entity;

public class ProgramTypeEntity {

    public String Program_type;//程序字典
    public String Program_typecode;//程序字典code

}
