/*
 * Maps a platform name to the numeric type id the server uses, by exact, case-sensitive string
 * match.
 */
package com.cynorix.msdk.account.request;

/**
 * 第三方平台与服务端 third_type_id 的对应
 */
public class MSDKParamConst {

    /**
     * @param thirdParty FB、GP、TIKTOK、DISCORD、KAKAO
     * @return third_type_id，未知平台为 0
     */
    public static int getThirdPartyInt(String thirdParty) {
        // The constant comes first in equals, so a null thirdParty falls through every branch to 0
        // instead of throwing; "fb" in lower case also yields 0.
        if ("FB".equals(thirdParty)) {
            return 2;
        } else if ("GP".equals(thirdParty)) {
            return 3;
        } else if ("TIKTOK".equals(thirdParty)) {
            return 4;
        } else if ("DISCORD".equals(thirdParty)) {
            return 5;
        } else if ("KAKAO".equals(thirdParty)) {
            return 6;
        }
        return 0;
    }
}
