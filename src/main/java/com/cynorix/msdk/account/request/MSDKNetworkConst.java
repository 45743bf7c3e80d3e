/*
 * Holds the account API domain in one shared, writable static field; every reader sees whichever
 * value was last assigned, and it is empty until then.
 */
package com.cynorix.msdk.account.request;

/**
 * 账号接口域名，初始化时由配置 domain 覆盖
 */
public class MSDKNetworkConst {
    public static String API_DOMAIN = "";
}
