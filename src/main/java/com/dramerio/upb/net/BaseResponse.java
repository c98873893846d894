/*
 * Common response envelope: a numeric status code and a message, extended by the typed responses.
 */
package com.dramerio.upb.net;

public class BaseResponse {
    public int code;
    public String msg;
}
