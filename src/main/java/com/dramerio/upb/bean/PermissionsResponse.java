/*
 * Response model whose data is a plain list of strings.
 */
package com.dramerio.upb.bean;

import com.dramerio.upb.net.BaseResponse;

import java.util.ArrayList;

public class PermissionsResponse extends BaseResponse {
    public ArrayList<String> data;
}
