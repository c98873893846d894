/*
 * Response model whose data is a list of Domain entries.
 */
package com.dramerio.upb.bean;

import com.dramerio.upb.net.BaseResponse;

import java.util.ArrayList;

public class DomainResponse extends BaseResponse {
    public ArrayList<Domain> data;

}
