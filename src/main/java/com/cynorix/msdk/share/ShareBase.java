package com.cynorix.msdk.share;

import android.text.TextUtils;

import com.cynorix.msdk.share.model.MSDKShareDataDetail;
import com.cynorix.msdk.share.model.MSDKShareDataV2;

/**
 * 分享基类
 */
public abstract class ShareBase {

    public MSDKShareDataV2 mShareData;

    //分享数据解析后的参数
    public MSDKShareDataDetail shareDataDetail;

    /**
     * 解析
     */
    protected void parseShareDataDetail() {
        // The detail is rebuilt only when a non-empty share param is present. Otherwise
        // shareDataDetail keeps its earlier value, which may come from a previous share.
        if (mShareData != null && !TextUtils.isEmpty(mShareData.getShareParam())) {
            shareDataDetail = new MSDKShareDataDetail(mShareData.getShareParam());
        }
    }

    /**
     * 设置分享信息
     *
     * @param data 分享数据
     */
    protected void setShareData(MSDKShareDataV2 data) {
        this.mShareData = data;
    }

    private MSDKShareListener listener;

    /**
     * 设置分享结果回调
     *
     * @param listener 回调接口
     */
    protected void setShareListener(MSDKShareListener listener) {
        this.listener = listener;
    }

    /**
     * 分享处理
     *
     * @param data     待分享数据
     * @param listener 分享result回调接口
     */
    public abstract void share(MSDKShareDataV2 data, MSDKShareListener listener);
}
