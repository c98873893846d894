package com.dramerio.play.struct;

/**
 * Where the engine reports its play logs, and for which app.
 */
public class UluLogReportInfo {
    public final String url;
    public final String appid;

    public UluLogReportInfo(String url, String appid) {
        this.url = url;
        this.appid = appid;
    }
}
