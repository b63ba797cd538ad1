/*
 * Plain holder for the member name and session token that DataParser fills from a login reply.
 */
package com.evtavio.mobile.entities;

/**
 * 会员信息
 */
public class UserInfoVo {
    public String UserName;
    public String SessionToken;
}
