/*
 * Response model listing classes, each with its teachers and devices. Each class entry builds
 * comma-joined strings from those lists: names for display and ids for other uses.
 */
package com.dramerio.upb.bean;

import com.ralrelia.lib_core.util.BenzIs;
import com.dramerio.upb.net.BaseResponse;

import java.util.ArrayList;

public class ClassDeviceResponse extends BaseResponse {

    public DataBean data;

    public static class DataBean {
        public ArrayList<ListBean> list;

        public static class ListBean {

            public String class_id;
            public String class_name;
            public ArrayList<TeacherBean> teacher;
            public ArrayList<DeviceBean> device;

            /**
             * Every item is written with a leading comma and substring(1) drops the first one, so
             * teachers A and B give A,B. An empty list gives -- instead.
             */
            public String getTeacherString() {
                if (BenzIs.getInstance().isEmpty(teacher)) {
                    return "--";
                }
                StringBuilder builder = new StringBuilder();
                for (TeacherBean teacherBean : teacher) {
                    builder.append(",");
                    builder.append(teacherBean.teacher_name);
                }
                return builder.substring(1);
            }

            /**
             * Joins teacher_id values the same way, but an empty list gives an empty string rather
             * than --.
             */
            public String getTeacherId() {
                if (BenzIs.getInstance().isEmpty(teacher)) {
                    return "";
                }
                StringBuilder builder = new StringBuilder();
                for (TeacherBean teacherBean : teacher) {
                    builder.append(",");
                    builder.append(teacherBean.teacher_id);
                }
                return builder.substring(1);
            }

            /**
             * Each device gives device_auto_id and channel_id joined by a hyphen, so devices (7,
             * 2) and (9, 1) give 7-2,9-1. device_channel_id is not read here.
             */
            public String getDeviceId() {
                if (BenzIs.getInstance().isEmpty(device)) {
                    return "";
                }
                StringBuilder builder = new StringBuilder();
                for (DeviceBean deviceBean : device) {
                    builder.append(",");
                    builder.append(deviceBean.device_auto_id + "-" + deviceBean.channel_id);
                }
                return builder.substring(1);
            }

            /**
             * Joins aliases as getTeacherString joins names, with -- for an empty list.
             */
            public String getDeviceString() {
                if (BenzIs.getInstance().isEmpty(device)) {
                    return "--";
                }
                StringBuilder builder = new StringBuilder();
                for (DeviceBean deviceBean : device) {
                    builder.append(",");
                    builder.append(deviceBean.alias);
                }
                return builder.substring(1);
            }

            public static class TeacherBean {

                public String teacher_id;
                public String teacher_name;
            }

            public static class DeviceBean {

                public String device_auto_id;
                public String device_channel_id;
                public String channel_id;
                public String device_id;
                public String alias;
            }
        }
    }
}
