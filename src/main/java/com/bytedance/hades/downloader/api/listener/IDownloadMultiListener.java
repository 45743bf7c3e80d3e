/*
 * Callbacks for a multi-file task as a whole. Unlike the per-file listener there is no prepare
 * step, and each call gets the summed DownloadMultiInfo.
 */
package com.bytedance.hades.downloader.api.listener;

import com.bytedance.hades.downloader.api.data.DownloadMultiInfo;

public interface IDownloadMultiListener {
    void OnMultiStart(DownloadMultiInfo info);

    void OnMultiProgress(DownloadMultiInfo info);

    void OnMultiPause(DownloadMultiInfo info);

    void OnMultiFail(DownloadMultiInfo info);

    void OnMultiCancel(DownloadMultiInfo info);

    void OnMultiSuccess(DownloadMultiInfo info);
}
