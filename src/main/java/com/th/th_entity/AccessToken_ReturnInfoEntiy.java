/*
 * Plain public-field holder for an access-token response.
 */
package com.th.th_entity;

public class AccessToken_ReturnInfoEntiy {

	public String access_token;
	public String openid;
	public String scope;
	public String unionid;

}
