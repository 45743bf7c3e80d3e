/*
 * Callbacks for one file's life, one for each status code of DownloadInfo, each given the
 * DownloadInfo of that moment.
 */
package com.bytedance.hades.downloader.api.listener;

import com.bytedance.hades.downloader.api.data.DownloadInfo;

public interface IDownloadListener {
    void OnPrepare(DownloadInfo info);

    void OnStart(DownloadInfo info);

    void OnProgress(DownloadInfo info);

    void OnPause(DownloadInfo info);

    void OnFail(DownloadInfo info);

    void OnSuccess(DownloadInfo info);

    void OnCancel(DownloadInfo info);
}
