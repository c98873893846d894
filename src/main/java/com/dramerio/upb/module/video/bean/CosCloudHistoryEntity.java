/*
 * Response body for the cloud video history request: the shared code and msg, plus a list of
 * time-ranged entries.
 */
package com.dramerio.upb.module.video.bean;

import com.dramerio.upb.net.BaseResponse;

import java.util.List;

public class CosCloudHistoryEntity extends BaseResponse {
    public List<Cloud> data;

    public class Cloud{
        public long start_utc;
        public   long end_utc;
        public  String uploadinfo;
    }
}
