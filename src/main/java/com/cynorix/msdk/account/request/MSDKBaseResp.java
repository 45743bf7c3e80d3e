package com.cynorix.msdk.account.request;

import java.io.Serializable;

/**
 * 服务端账号响应的基类
 */
public class MSDKBaseResp implements Serializable {
}
