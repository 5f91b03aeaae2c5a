/*
 * Downloads an APK through the system DownloadManager into the public Downloads folder. Once its
 * own download completes, it opens the file with an install intent and stops itself. Callers use
 * the static startDownload, which passes the URL and file name as intent extras. onStartCommand
 * registers the completion receiver and enqueues the request, remembering its id and file name for
 * the receiver and for install.
 */
package com.zaltator.app.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import com.umeng.R;

import java.io.File;

public class DownloadService extends Service {

    private static final String EXTRA_DOWNLOAD_URL = "EXTRA_DOWNLOAD_URL";
    private static final String EXTRA_DOWNLOAD_FILENAME = "EXTRA_DOWNLOAD_FILENAME";

    private static final String MINETYPE_APK = "application/vnd.android.package-archive";
    private String mFileName;
    /**
     * -1 means nothing has been enqueued, so the receiver ignores completions until enqueue
     * returns a real id.
     */
    private long mDownloadId = -1;

    public static void startDownload(Context context, String downloadUrl, String fileName) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra(EXTRA_DOWNLOAD_URL, downloadUrl);
        intent.putExtra(EXTRA_DOWNLOAD_FILENAME, fileName);

        context.startService(intent);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Completion broadcasts can arrive for any download in the system, so only the id this
            // service enqueued triggers install.
            if (downloadId == -1 || downloadId != mDownloadId) {
                return;
            }
            install(context);
            stopSelf();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(receiver, filter);

        if (intent != null) {
            startDownload(intent.getStringExtra(EXTRA_DOWNLOAD_URL),
                    intent.getStringExtra(EXTRA_DOWNLOAD_FILENAME));
        }

        // START_STICKY lets the system restart the service with a null intent; the null check
        // above then only registers the receiver.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void startDownload(String downloadUrl, String fileName) {
        // An empty URL or file name returns early, so nothing is enqueued and mDownloadId keeps
        // its previous value.
        if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(fileName)) {
            return;
        }

        mFileName = fileName;
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        // 设置文件类型
        request.setMimeType(MINETYPE_APK);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setTitle(getString(R.string.app_name));
        mDownloadId = downloadManager.enqueue(request);
    }

    public void install(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File file = new File(Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), mFileName);
        intent.setDataAndType(Uri.fromFile(file), MINETYPE_APK);
        context.startActivity(intent);

    }
}
