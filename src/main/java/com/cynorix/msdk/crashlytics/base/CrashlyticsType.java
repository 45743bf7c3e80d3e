package com.cynorix.msdk.crashlytics.base;

/**
 * The name must equal the lowercase constant name, because init(String) uses valueOf after
 * toLowerCase and providers are keyed by name. class_name is the simple class name under
 * com.cynorix.msdk.crashlytics.<name>.
 */
public enum CrashlyticsType {
    // type, name, class_name, trace_name
    bugly(1, "bugly", "ShareCrashlyticsBugly", CrashlyticsBase.CRASHLYTICS_BUGLY),
    firebase(2, "firebase", "ShareCrashlyticsFirebase", CrashlyticsBase.CRASHLYTICS_FIREBASE),
    /**
     * msdk uses a literal trace name rather than a CrashlyticsBase constant.
     */
    msdk(3, "msdk", "ShareCrashlyticsMSDK", "MSDKInitCrashlyticsMSDK"),
    gpm(4, "gpm", "ShareCrashlyticsGPM", CrashlyticsBase.CRASHLYTICS_GPM);

    // type/name/class_name/trace_name
    private int mType;
    private String mName;
    private String mClazzName;
    private String mTraceName;

    // 构造函数
    CrashlyticsType(int type, String name, String className, String traceName) {
        this.mType = type;
        this.mName = name;
        this.mClazzName = className;
        this.mTraceName = traceName;
    }

    // getter
    public String getClazzName() {
        return this.mClazzName;
    }
    public String getName() {
        return this.mName;
    }
    public String getTraceName() {
        return this.mTraceName;
    }
    public int getType() {
        return this.mType;
    }
}
