/*
 * Response model whose data is one PhotoList page, with no class attached.
 */
package com.dramerio.upb.bean;

import com.dramerio.upb.net.BaseResponse;

public class TeacherPhotoResponse extends BaseResponse {

    public PhotoList data;
}
