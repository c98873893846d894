/*
 * Response body whose data payload is a single string, on top of BaseResponse.
 */
package com.dramerio.upb.module.common.bean;

import com.dramerio.upb.net.BaseResponse;

public class MediaResponse extends BaseResponse {
    public String data;
}
