/*
 * Translates numeric server error codes into user-facing Chinese messages and recognizes the codes
 * that mean the login token is no longer valid. RetrofitCallBack checks isTokenContains to decide
 * whether to show a re-login dialog, while getErrorMsg keeps the caller's message for any code it
 * does not list.
 */
package com.ralrelia.lib_net;

/**
 * 错误封装类。
 */

public class ApiError {

    /**
     * Kept as strings, so int codes must be converted first, as RetrofitCallBack does with
     * String.valueOf; 701005 also has its own text in getErrorMsg.
     */
    public static final String[] TOKEN_INVALID = new String[]{"701005", "701006", "701007", "701008","701018"};

    public static boolean isTokenContains(String code) {

        for (String c : TOKEN_INVALID) {
            // Calling equals on the constant means a null code simply yields false instead of
            // throwing.
            if (c.equals(code)) {
                return true;
            }
        }
        return false;
    }

    public static String getErrorMsg(int code, String message) {
        // Starts from the caller's message, so any unlisted code such as 200 returns that message
        // unchanged, even when it is null.
        String msg = message;
        switch (code) {
            case 100000:
                msg = "参数验证失败";
                break;
            case 100001:
                msg = "数据层链接错误";
                break;
            case 100002:
                msg = "http方法错误";
                break;
            case 100003:
                msg = "门店不可见";
                break;
            case 100004:
                msg = "未知错误";
                break;
            case 100005:
                msg = "当前用户不是管理员";
                break;
            case 100006:
                msg = "数据不存在";
                break;
            case 100007:
                msg = "http协议异常";
                break;
            case 100008:
                msg = "企业不可见";
                break;
            case 100009:
                msg = "设备不可见";
                break;
            case 100011:
                msg = "用户不可见";
                break;
            case 701016://账号无权限,请联系企业管理员
                msg = "账号无权限，请联系企业管理员";
                break;
            case 701023://登录受限,请联系企业管理员
                msg = "登录受限，请联系企业管理员";
                break;
            case 304008://用户校验失败
                msg = "用户不存在或者用户校验失败";
                break;
            case 301001://密码格式错误
                msg = "密码格式有误";
                break;
            case 304015://新密码格式错误
                msg = "新密码格式错误";
                break;
            case 304014://新密码与老密码一样
                msg = "新旧密码不能一样";
                break;
            case 304016:
                msg = "密码修改失败";
                break;
            // 701010 has no break, so it falls through and shares the 701011 message.
            case 701010:
            case 701011://企业未启用
                msg = "企业未启用状态";
                break;
            case 701012:
                msg = "企业欠费";
                break;
            case 701013:
                msg = "企业终止合作";
                break;
            case 701014:
                msg = "企业信息获取失败";
                break;
            // All four login failure codes show the same account-or-password hint.
            case 701000:
            case 701001:
            case 701003:
            case 701004:
                msg = "账号或密码有误，请重新输入；若忘记密码请联系企业管理员。";
                break;
            case 701005:
                msg = "token生成失败";
                break;
            default:
                break;
        }

        return msg;
    }
}
