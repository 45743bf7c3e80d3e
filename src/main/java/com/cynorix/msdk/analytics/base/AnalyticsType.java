/*
 * Lists the supported analytics backends, each with a numeric type, a short name, a class name and
 * a trace name. For facebookads and firebase, the class name matches the simple name of its
 * adapter class. The enum only stores these values and returns them.
 */
package com.cynorix.msdk.analytics.base;

public enum AnalyticsType {

    /**
     * Numeric types run from 1 to 4 in declaration order, so getType is always ordinal() plus one.
     */
    adjust(1, "adjust", "ShareAdjust", "MSDKInitAnalyticsAdjust"),
    appsflyer(2, "appsflyer", "ShareAppsflyer", "MSDKInitAnalyticsAppsflyer"),
    facebookads(3, "facebookads", "ShareFacebookAds", "MSDKInitAnalyticsFacebookAds"),
    firebase(4, "firebase", "ShareFirebase", "MSDKInitAnalyticsFirebase");

    private int mType;
    private String mName;
    private String mClazzName;
    private String mTraceName;

    private AnalyticsType(int type, String name, String clazzName, String traceName) {
        this.mType = type;
        this.mName = name;
        this.mClazzName = clazzName;
        this.mTraceName = traceName;
    }

    public int getType() {
        return this.mType;
    }

    public String getName() {
        return mName;
    }

    public String getClazzName() {
        return mClazzName;
    }

    public String getTraceName() {
        return mTraceName;
    }

}
