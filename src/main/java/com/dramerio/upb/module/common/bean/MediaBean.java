package com.dramerio.upb.module.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picked or uploaded file: its address and its type (0 a picture, 2 a video).
 */
public class MediaBean implements Parcelable {
    public String url;
    public int type;

    public MediaBean() {
    }

    protected MediaBean(Parcel in) {
        url = in.readString();
        type = in.readInt();
    }

    /**
     * The address's last part, after the last "/"; "" for none.
     */
    public String getUrlKey() {
        if (url == null || url.isEmpty()) {
            return "";
        }
        return url.substring(url.lastIndexOf("/") + 1);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaBean> CREATOR = new Creator<MediaBean>() {
        @Override
        public MediaBean createFromParcel(Parcel in) {
            return new MediaBean(in);
        }

        @Override
        public MediaBean[] newArray(int size) {
            return new MediaBean[size];
        }
    };
}
