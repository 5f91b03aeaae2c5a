/*
 * Downloads one URL to a local file on a new background thread and reports progress and state to
 * an optional delegate. create attaches the delegate, and downloadFile checks its arguments before
 * starting the worker. The worker moves through Starting, Loading and finally Completed or Failed.
 * It calls the delegate from the worker thread, not the caller's, reporting a percentage after
 * every chunk written.
 */
package com.zaltator.protocol.manager;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.IntDef;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URL;
import java.net.URLConnection;

/**
 * 文件下载类.
 */
public class DownloadManager {
    private static final String TAG = "DownloadManager";

    // 下载的状态
    public static final int DownloadStateStarting = 0;
    public static final int DownloadStateLoading = 1;
    public static final int DownloadStateCompleted = 2;
    public static final int DownloadStateFailed = 3;

    @IntDef(value = {
            DownloadStateStarting,
            DownloadStateLoading,
            DownloadStateCompleted,
            DownloadStateFailed,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface DownloadState {
    }

    /**
     * May be null; updateDownloadState and updateDownloadProgress check it before every callback.
     */
    private IDownloadDelegate downloadDelegate;

    private void setDownloadDelegate(IDownloadDelegate dele) {
        this.downloadDelegate = dele;
    }

    /**
     * 创建DownloadManager实例
     * @param dele dele
     * @return DownloadManager实例
     */
    public static DownloadManager create(IDownloadDelegate dele) {
        DownloadManager downloadManager = new DownloadManager();
        downloadManager.setDownloadDelegate(dele);
        return downloadManager;
    }

    /**
     * 开始下载文件
     * @param httpUrl    文件Url
     * @param toSavePath 下载后的保存到本地的目录
     * @param fileName   下载后保存到本地的文件名
     */
    public void downloadFile(final String httpUrl, final String toSavePath, final String fileName) {

        // Empty or null arguments are only logged, with no callback, so the delegate hears nothing
        // about a rejected call.
        if (TextUtils.isEmpty(httpUrl)
                || TextUtils.isEmpty(toSavePath)
                || TextUtils.isEmpty(fileName)
                ) {

            Log.w(TAG, "IllegalArgument:the httpUrl or toSavePath or fileName is empty.");
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 准备文件下载
                    updateDownloadState(DownloadStateStarting, null);

                    File fs = new File(toSavePath);
                    if (!fs.exists() && !fs.mkdirs()) {
                        updateDownloadState(DownloadStateFailed, null);
                        Log.d(TAG, "Failed to mkdirs.");
                        return;
                    }

                    // The path is plain concatenation, so toSavePath must end with a separator.
                    // "/sdcard/dl/" plus "fw.bin" gives "/sdcard/dl/fw.bin", while "/sdcard/dl"
                    // would give "/sdcard/dlfw.bin".
                    String newFilePath = toSavePath + fileName;
                    File newFile = new File(newFilePath);
                    // A failed delete is only logged. The file then still exists, createNewFile
                    // below returns false, and the download is reported as Failed.
                    if (newFile.exists() && !newFile.delete()) {
                        Log.d(TAG, "Failed to delete old file!");
                    }

                    if (!newFile.createNewFile()) {
                        updateDownloadState(DownloadStateFailed, null);
                        Log.d("Downloading FM file", "Failed to description new file!");
                        return;
                    }

                    // 下载文件
                    URL url = new URL(httpUrl);

                    URLConnection conn = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    InputStream inputStream = conn.getInputStream();
                    long httpLength = conn.getContentLength();
                    // getContentLength returns -1 when the server sends no length, so a response
                    // without a declared size fails before any Loading state is reported.
                    if (httpLength <= 0) {
                        Log.d(TAG, "Content file length <= 0.");
                        inputStream.close();
                        updateDownloadState(DownloadStateFailed, null);
                        return;
                    }

                    // 开始Loading文件
                    updateDownloadState(DownloadStateLoading, null);

                    byte[] buffer = new byte[1024];
                    OutputStream outputStream = null;
                    int count = 0;
                    try {
                        outputStream = new FileOutputStream(newFile);
                        int length = -1;
                        // Reading stops at the end of the stream or once the declared length is
                        // reached. percent uses a long product so count * 100 cannot overflow int.
                        // With 2048 bytes declared, the first 1024-byte chunk gives 50.
                        while ((length = inputStream.read(buffer)) != -1 && count < httpLength) {
                            outputStream.write(buffer, 0, length);
                            count += length;
                            int percent = (int) (count * 100L / httpLength);

                            updateDownloadProgress(percent, count, httpLength);
                        }

                        // 延迟一定时间
                        Thread.sleep(500);
                    } finally {
                        try {
                            if (outputStream != null) {
                                outputStream.close();
                            }
                        } finally {
                            inputStream.close();
                        }
                    }

                    // A stream that ends early leaves count below the declared length and reports
                    // Failed. Only a full count reports Completed, with the saved path as data.
                    if (count < httpLength) {
                        Log.d(TAG, "Download interrupted.");
                        updateDownloadState(DownloadStateFailed, null);
                    } else {
                        Log.d(TAG, "Download completed.");
                        updateDownloadState(DownloadStateCompleted, newFilePath);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    updateDownloadState(DownloadStateFailed, null);
                }
            }
        }).start();
    }

    private void updateDownloadState(int downloadState, Object data) {
        if (null != downloadDelegate) {
            downloadDelegate.onDownloadStateChanged(downloadState, data);
        }
    }

    private void updateDownloadProgress(int progress, long downloadedLength, long totalLength) {
        if (null != downloadDelegate) {
            downloadDelegate.onDownloadProgressChanged(progress, downloadedLength, totalLength);
        }
    }

    /**
     * 下载过程中的信息更新回调接口
     */
    public interface IDownloadDelegate {
        /**
         * 下载进度变更回调
         *
         * @param progressPercent  进度,范围为0到100
         * @param downloadedLength 已下载的长度,单位为字节
         * @param totalLength      文件总长度,单位为字节
         */
        void onDownloadProgressChanged(int progressPercent, long downloadedLength, long totalLength);

        /**
         * 下载状态变更回调
         *
         * @param downloadState 当前 {@link DownloadState下载状态}
         * @param data          如果下载状态为{@link #DownloadStateCompleted}是, data为Object(String)类型,表示下载文件在手机上的路径
         *                      否则data为null
         */
        void onDownloadStateChanged(@DownloadState int downloadState, Object data);
    }

}
