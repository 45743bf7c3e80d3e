/*
 * Holds one Kakao native app key, set only through the constructor.
 */
package com.cynorix.msdk.core.config;

public class KakaoConfig {
  private String kakaoNatvieAppKey;

  public KakaoConfig(String kakaoNatvieAppKey) {
    this.kakaoNatvieAppKey = kakaoNatvieAppKey;
  }

  public String getKakaoNatvieAppKey() {
    return this.kakaoNatvieAppKey;
  }
}
