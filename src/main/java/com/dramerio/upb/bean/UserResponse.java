/*
 * Response model whose data is one User.
 */
package com.dramerio.upb.bean;

import com.dramerio.upb.net.BaseResponse;

public class UserResponse extends BaseResponse {
    public User data;
}
