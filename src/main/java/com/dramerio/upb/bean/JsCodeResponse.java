/*
 * Response model whose data is one JsCode.
 */
package com.dramerio.upb.bean;

import com.dramerio.upb.net.BaseResponse;

public class JsCodeResponse extends BaseResponse {

    public JsCode data;
}
