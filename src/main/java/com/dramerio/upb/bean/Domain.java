/*
 * Plain model of one domain and its short name, as listed in DomainResponse.
 */
package com.dramerio.upb.bean;

public class Domain {

    public String domain;
    public String short_name;
}
