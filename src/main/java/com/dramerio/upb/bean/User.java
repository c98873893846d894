/*
 * Plain model of a user record: ids, names, business, a token, a domain and two int fields. It is
 * carried as the data of UserResponse.
 */
package com.dramerio.upb.bean;

public class User {
    public String b_auto_id;
    public String user_id;
    public String username;
    public String realname;
    public String business;
    public String token;
    public String domain;
    public int role_by_module;
    public int weakpswflag;
}
