/*
 * Pairs a display name with a code, both set through the constructor.
 */
package com.dramerio.upb.bean;

public class SingleTag {

    public String name;
    public String code;

    public SingleTag(String name, String code) {
        this.name = name;
        this.code = code;
    }
}
