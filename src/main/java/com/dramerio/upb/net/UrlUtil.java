/*
 * Rewrites request URLs whose host is one of a fixed set of service hosts to a host delivered at
 * runtime as a list of Domain entries. A caller stores the list once with setDomains on the
 * singleton, and later generateUrl calls read it. generateUrl picks the first host constant the
 * URL starts with, getHttpsUrl looks up that host's alias among the entries, and the result
 * replaces the host prefix. Until a list is set, and for URLs on any other host, the URL passes
 * through unchanged.
 */
package com.dramerio.upb.net;

import android.text.TextUtils;

import com.dramerio.upb.bean.Domain;

import java.util.ArrayList;

/*
 * generateUrl 把 http 地址替换为域名列表中 short_name 对应的地址，找不到时保留原地址
 * */
public class UrlUtil {
    /**
     * Unlike the static hosts below, this is an instance field, so callers reach it through
     * getInstance(). AccountRequest.requestDomainList uses it as the base URL of the domain-list
     * request.
     */
    public final String HOST_DOMAIN = "https://domain-service.vendor.example";

    /**
     * Holds the same value as LIVE_COURSE_URL. generateUrl only tests LIVE_COURSE_URL, and that
     * test also matches and rewrites URLs under this host.
     */
    public static final String API_Head_cloud_history = "http://m3u8api.vendor.example";


    /**
     * Only the hosts that generateUrl tests are ever rewritten; a URL on any other host constant
     * here, such as this one, is returned as given.
     */
    private static final String HOSTURL_CLIENT = "http://client.shop.api.vendor.example";
    //终端升级
    private static final String HOSTURL_UPGRADE = "http://client.update.api.vendor.example";
    //告警接口
    private static final String HOSTURL_GUARD = "http://alarm.api.vendor.example";
    //脱岗
    private static final String HOST_LEAVE_POST = "http://tuogang.alarm.api.vendor.example";
    //防盗告警
    private static final String HOSTURL_fangdao = "http://fangdao.alarm.api.vendor.example";
    private static final String HOSTURL_PATROLSYS = "http://inspect.shop.api.vendor.example";
    private static final String HOSTURL_michelin_Url = "https://qr.customer-a.example";
    private static final String LIVE_COURSE_URL = "http://m3u8api.vendor.example";
    private static final String EVENT_LOG_URL = "http://app.logcollect.c5.vendor.example";
    private static final String public_anyan_URL = "http://public.api.partner.example";
    private static final String upload_file_URL = "http://pic.upload.api.vendor.example";
    private static final String HOST_mark = "http://dms.customer-b.example";
    //消息
    private static final String HOST_message = "http://message.api.vendor.example";
    //登录
    private static final String HOST_AUTH = "http://auth.shop.api.vendor.example";
    //基础
    private static final String HOST_BASE = "http://base.shop.api.vendor.example";
    //统计
    private static final String HOST_STATS = "http://stats.shop.api.vendor.example";
    //pos
    private static final String HOST_POS = "http://pos.api.vendor.example";
    //车流
    private static final String HOST_TRAFFIC = "http://cheliu.shop.api.vendor.example";
    //门户
    private static final String HOST_WEBSITE = "http://website.shop.api.vendor.example";
    private static final String HOST_EVENT = "http://event.api.vendor.example";
    //报表
    private static final String HOST_REPORT = "http://report.api.vendor.example";
    //规范
    private static final String HOST_STANDARD = "http://standard.api.vendor.example";
    //考试
    private static final String HOST_EXAMINE = "http://examine.api.vendor.example";
    private static final String HOST_ADMIN = "http://admin.shop.vendor.example";


    /**
     * These aliases are matched against Domain.short_name, and generateUrl pairs each with one
     * host, for example URL_pos with HOST_POS.
     */
    private static final String URL_auth = "auth";
    private static final String URL_public = "public";
    private static final String URL_admin = "admin";
    private static final String URL_base = "base";
    private static final String URL_stats = "stats";
    private static final String URL_keliu = "keliu";
    private static final String URL_cheliu = "cheliu";
    private static final String URL_pic = "pic";
    private static final String URL_discovery = "discovery";
    private static final String URL_event = "event";
    private static final String URL_report = "report";
    private static final String URL_website = "website";
    private static final String URL_standard = "standard";
    private static final String URL_examine = "examine";
    private static final String URL_middleware = "middleware";
    private static final String URL_message = "message";
    private static final String URL_exhibition = "exhibition";
    private static final String URL_pos = "pos";
    private static final String URL_faceboxapi = "faceboxapi";
    private static final String URL_inspect = "inspect";
    private static final String URL_m3u8api = "m3u8api";
    private static final String URL_tuogang = "tuogang";
    private static final String URL_op = "op";

    /**
     * Private, so the holder's instance is the only one.
     */
    private UrlUtil() {
    }

    public static UrlUtil getInstance() {
        return UrlUtilHolder.util;
    }

    /**
     * The single instance is built when getInstance first loads this holder class, and every call
     * returns that same object, so domains set through it are seen by all callers.
     */
    private static class UrlUtilHolder {
        private static final UrlUtil util = new UrlUtil();
    }

    /**
     * Null until setDomains is called; getHttpsUrl treats null and empty alike and falls back to
     * the original host.
     */
    private ArrayList<Domain> mDomains;

    public ArrayList<Domain> getDomains() {
        return mDomains;
    }

    /**
     * Stores the caller's list reference as given, so later changes to that list show up in
     * lookups; passing null turns rewriting off again.
     */
    public void setDomains(ArrayList<Domain> domains) {
        mDomains = domains;
    }

    /**
     * Tests the hosts in a fixed order and rewrites only on the first prefix hit, replacing just
     * the leading host and keeping path and query. For example, with an entry of short_name "pos"
     * and domain D, HOST_POS + "/order/list" becomes D + "/order/list". replaceFirst reads the
     * host as a regex whose dots match any character, but since the URL starts with that host the
     * first match is at index 0. A null url throws NullPointerException.
     */
    public String generateUrl(String url) {
        if (url.startsWith(HOST_POS)) {
            return url.replaceFirst(HOST_POS, getHttpsUrl(URL_pos, HOST_POS));
        } else if (url.startsWith(HOST_STATS)) {
            return url.replaceFirst(HOST_STATS, getHttpsUrl(URL_stats, HOST_STATS));
        } else if (url.startsWith(HOST_TRAFFIC)) {
            return url.replaceFirst(HOST_TRAFFIC, getHttpsUrl(URL_cheliu, HOST_TRAFFIC));
        } else if (url.startsWith(HOST_EVENT)) {
            return url.replaceFirst(HOST_EVENT, getHttpsUrl(URL_event, HOST_EVENT));
        } else if (url.startsWith(HOST_BASE)) {
            return url.replaceFirst(HOST_BASE, getHttpsUrl(URL_base, HOST_BASE));
        } else if (url.startsWith(HOST_REPORT)) {
            return url.replaceFirst(HOST_REPORT, getHttpsUrl(URL_report, HOST_REPORT));
        } else if (url.startsWith(HOST_WEBSITE)) {
            return url.replaceFirst(HOST_WEBSITE, getHttpsUrl(URL_website, HOST_WEBSITE));
        } else if (url.startsWith(HOST_STANDARD)) {
            return url.replaceFirst(HOST_STANDARD, getHttpsUrl(URL_standard, HOST_STANDARD));
        } else if (url.startsWith(HOST_AUTH)) {
            return url.replaceFirst(HOST_AUTH, getHttpsUrl(URL_auth, HOST_AUTH));
        } else if (url.startsWith(HOST_ADMIN)) {
            return url.replaceFirst(HOST_ADMIN, getHttpsUrl(URL_admin, HOST_ADMIN));
        } else if (url.startsWith(HOST_EXAMINE)) {
            return url.replaceFirst(HOST_EXAMINE, getHttpsUrl(URL_examine, HOST_EXAMINE));
        } else if (url.startsWith(HOST_LEAVE_POST)) {
            return url.replaceFirst(HOST_LEAVE_POST, getHttpsUrl(URL_tuogang, HOST_LEAVE_POST));
        } else if (url.startsWith(HOSTURL_PATROLSYS)) {
            return url.replaceFirst(HOSTURL_PATROLSYS, getHttpsUrl(URL_inspect, HOSTURL_PATROLSYS));
        } else if (url.startsWith(public_anyan_URL)) {
            return url.replaceFirst(public_anyan_URL, getHttpsUrl(URL_public, public_anyan_URL));
        } else if (url.startsWith(upload_file_URL)) {
            return url.replaceFirst(upload_file_URL, getHttpsUrl(URL_pic, upload_file_URL));
        } else if (url.startsWith(LIVE_COURSE_URL)) {
            return url.replaceFirst(LIVE_COURSE_URL, getHttpsUrl(URL_m3u8api, LIVE_COURSE_URL));
        } else if (url.startsWith(HOST_message)) {
            return url.replaceFirst(HOST_message, getHttpsUrl(URL_message, HOST_message));
        }
        // No tested host matched, for example an https URL or an untested host, so the URL is
        // returned untouched.
        return url;
    }

    /**
     * A linear scan returns the domain of the first entry whose short_name equals alias, so with
     * duplicate short names the earlier entry wins. TextUtils.equals accepts a null short_name
     * without throwing. With no list or no match the old host comes back, and generateUrl swaps it
     * for itself.
     */
    private String getHttpsUrl(String alias, String oldUrl) {
        if (mDomains == null || mDomains.isEmpty())
            return oldUrl;
        for (Domain temp : mDomains) {
            if (TextUtils.equals(alias, temp.short_name)) {
                return temp.domain;
            }
        }
        return oldUrl;
    }
}
