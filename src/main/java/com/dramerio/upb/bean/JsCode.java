/*
 * Plain model with a code, a message, a code description and a js_url; it is the payload of
 * JsCodeResponse.
 */
package com.dramerio.upb.bean;

public class JsCode {

    public String code;
    public String message;
    public String code_desc;
    public String js_url;

}
