/*
 * Holds the client ID, auth URI and redirect URI for Google Play web sign-in. isValid requires all
 * three to be non-empty, and a missed setter makes the whole config invalid.
 */
package com.cynorix.msdk.core.config;

import android.text.TextUtils;

public class GooglePlayWebConfig {
   private String gpWebClientID;
      private String gpWebAuthUri;
      private String gpWebRedirectUri;
   
      public GooglePlayWebConfig() {
      }
   
      /**
       * Returns the value stored by setGPWebClientID.
       */
      public String getGPClientID() {
          return this.gpWebClientID;
      }
   
      public String getGPWebAuthUri() {
          return this.gpWebAuthUri;
      }
   
      public String getGPWebRedirectUri() {
          return this.gpWebRedirectUri;
      }
   
      public boolean isValid() {
          return !TextUtils.isEmpty(this.gpWebAuthUri)
                  && !TextUtils.isEmpty(this.gpWebClientID)
                  && !TextUtils.isEmpty(this.gpWebRedirectUri);
      }
   
      public void setGPWebAuthUri(String gpWebAuthUri) {
          this.gpWebAuthUri = gpWebAuthUri;
      }
   
      public void setGPWebClientID(String gpWebClientID) {
          this.gpWebClientID = gpWebClientID;
      }
   
      public void setGPWebRedirectUri(String gpWebRedirectUri) {
          this.gpWebRedirectUri = gpWebRedirectUri;
      }
}
