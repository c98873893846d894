/*
 * Holds the signed-in session in one process-wide instance created when the class loads. It keeps
 * the user, token, parent or teacher profile, permissions, store and class selection, plus two
 * per-id tables for image descriptions and integer statuses. Callers set fields after login and
 * read them anywhere through getInstance(). reset() returns the session fields to empty.
 * getCommonRequestParams builds the base parameter map for requests and adds the token only when
 * one is set.
 */
package com.dramerio.upb.util;

import android.util.ArrayMap;

import com.ralrelia.lib_core.util.BenzIs;
import com.dramerio.upb.bean.ParentInfoResponse;
import com.dramerio.upb.bean.Store;
import com.dramerio.upb.bean.TeacherInfoResponse;
import com.dramerio.upb.bean.User;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class AccountManager {

    /**
     * Created when the class loads, so getInstance never returns null; the private constructor
     * keeps this the only instance.
     */
    private static final AccountManager ourInstance = new AccountManager();

    private User mUser;
    private ParentInfoResponse.DataBean.InfoBean parent;
    private TeacherInfoResponse.DataBean.InfoBean teacher;
    private ArrayList<String> permission;
    private Store mStore;
    private String token;
    private String className = "";
    private String storeId = "";
    private String storeName = "";
    private String payPrice;
    private String wxSharePath;

    /**
     * images maps an image URL to its description; status maps an id to an integer status.
     * clearImage and clearStatus empty each one on its own, and reset() empties both.
     */
    private ArrayMap<String, String> images = new ArrayMap<>();
    private ArrayMap<String, Integer> status = new ArrayMap<>();

    public static AccountManager getInstance() {
        return ourInstance;
    }

    private AccountManager() {
    }

    public String getWxSharePath() {
        return wxSharePath;
    }

    public void setWxSharePath(String wxSharePath) {
        this.wxSharePath = wxSharePath;
    }

    /**
     * Clears both tables and the session fields; payPrice and wxSharePath keep their values. token
     * becomes the empty string rather than null.
     */
    public void reset() {
        images.clear();
        status.clear();
        token = "";
        mUser = null;
        teacher = null;
        parent = null;
        permission = null;
        mStore = null;
        storeId = "";
        storeName = "";
        className = "";
    }

    public String getPayPrice() {
        return payPrice;
    }

    public void setPayPrice(String payPrice) {
        this.payPrice = payPrice;
    }

    public void clearImage() {
        images.clear();
    }

    public void addImage(String url, String description) {
        images.put(url, description);
    }

    public String getImage(String url) {
        return images.get(url);
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void clearStatus() {
        status.clear();
    }

    public void addStatus(String id, int status) {
        this.status.put(id, status);
    }

    public int getStatus(String id) {
        // An absent id yields 0 instead of failing when a null is unboxed, so a stored 0 and a
        // missing id read the same.
        return this.status.get(id) == null ? 0 : this.status.get(id);
    }

    public boolean isTeacher() {
        // Needs both a teacher profile and user_type 2; with no profile set it returns false.
        return teacher != null && teacher.user_type == 2;
    }

    public TeacherInfoResponse.DataBean.InfoBean getTeacher() {
        return teacher;
    }

    public void setTeacher(TeacherInfoResponse.DataBean.InfoBean teacher) {
        this.teacher = teacher;
    }

    public ParentInfoResponse.DataBean.InfoBean getParent() {
        return parent;
    }

    public void setParent(ParentInfoResponse.DataBean.InfoBean parent) {
        this.parent = parent;
    }

    public Store getStore() {
        return mStore;
    }

    public void setStore(Store mStore) {
        this.mStore = mStore;
    }

    public ArrayList<String> getPermission() {
        return permission;
    }

    public void setPermission(ArrayList<String> permission) {
        this.permission = permission;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public User getUser() {
        return mUser;
    }

    public void setUser(User user) {
        this.mUser = user;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public WeakHashMap<String, Object> getCommonRequestParams() {

        // Uses "1" as the av value.
        return getCommonRequestParams("1");
    }

    public WeakHashMap<String, Object> getCommonRequestParams(String app) {

        // The map always carries av and platform ("android"). token is added only when
        // BenzIs.notNullOrEmpty accepts it, so before any token is set the key is absent. A new
        // map is built on each call, so callers can add their own entries without affecting later
        // calls.
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("av", app);
        params.put("platform", "android");
        if (BenzIs.getInstance().notNullOrEmpty(getToken())) {
            params.put("token", getToken());
        }
        return params;
    }

}
