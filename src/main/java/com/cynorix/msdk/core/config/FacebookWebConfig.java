/*
 * Holds the three values needed for Facebook web sign-in. All three start as null and are set only
 * through the setters.
 */
package com.cynorix.msdk.core.config;

import android.text.TextUtils;

public class FacebookWebConfig {
   private String facebookWebAuthUri;
      private String facebookWebClientID;
      private String facebookWebRedirectUri;
   
      public FacebookWebConfig() {
      }
   
      public String getFacebookWebAuthUri() {
          return this.facebookWebAuthUri;
      }
   
      public String getFacebookWebClientID() {
          return this.facebookWebClientID;
      }
   
      public String getFacebookWebRedirectUri() {
          return this.facebookWebRedirectUri;
      }
   
      /**
       * TextUtils.isEmpty treats null and an empty string alike, so skipping any one setter makes
       * this false.
       */
      public boolean isValid() {
          return !TextUtils.isEmpty(this.facebookWebAuthUri)
                  && !TextUtils.isEmpty(this.facebookWebClientID)
                  && !TextUtils.isEmpty(this.facebookWebRedirectUri);
      }
   
      public void setFacebookWebAuthUri(String facebookWebAuthUri) {
          this.facebookWebAuthUri = facebookWebAuthUri;
      }
   
      public void setFacebookWebClientID(String facebookWebClientID) {
          this.facebookWebClientID = facebookWebClientID;
      }
   
      public void setFacebookWebRedirectUri(String facebookWebRedirectUri) {
          this.facebookWebRedirectUri = facebookWebRedirectUri;
      }
}
