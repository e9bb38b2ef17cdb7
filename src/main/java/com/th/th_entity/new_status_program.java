/*
 * Carries five public String fields that callers set and read directly.
 */
package com.th.th_entity;

public class new_status_program {
   public String  mbid;
   public String  uid;
   public String  new_status;
   public String  CActionID;
   public String  CActionTypeCode_Dict;
}
