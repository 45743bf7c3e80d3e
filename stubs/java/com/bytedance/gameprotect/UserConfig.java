/*
 * Stand-in for the ByteDance game protect SDK's com.bytedance.gameprotect.UserConfig: the app's
 * context, app id and region, made by its Builder.
 */
package com.bytedance.gameprotect;

import android.content.Context;

public class UserConfig {
    final Context context;
    final String appId;
    final int region;

    private UserConfig(Builder builder) {
        context = builder.context;
        appId = builder.appId;
        region = builder.region;
    }

    public static class Builder {
        private final Context context;
        private final String appId;
        private int region;

        public Builder(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        public Builder setRegion(int region) {
            this.region = region;
            return this;
        }

        public UserConfig build() {
            return new UserConfig(this);
        }
    }
}
