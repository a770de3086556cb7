/*
 * Hosts the Unity player and forwards creation, new-intent, permission and activity-result
 * callbacks to the NPAccount singleton. It also runs batches of file downloads. StartDownloads
 * queues URL and local-path pairs in m_DownloadInfoList, posts a progress notification, and starts
 * two DownloadFileFromURL tasks on the thread pool. Each task takes entries from the shared list
 * until it is empty. Every finished file goes through CallBack.downloadComplete, which messages
 * the Unity object "UI_DownloadProcess(Clone)" and advances the notification. onDestroy cancels
 * the notification and clears the builder, so later completions leave it alone.
 */
package com.callalin.axe.plugin;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import kr.co.nexon.npaccount.NPAccount;

public class MainActivity extends UnityPlayerActivity {

    /**
     * Counts successful downloads in the current batch; it is reset by StartDownloads and changed
     * only while holding the activity's lock.
     */
    private int m_downloadCount = 0;
    private int m_downloadMax = 0;
    private String m_downloading;
    private String m_downloadcomplete;

    /**
     * The same id is used to post, update and cancel, so each batch replaces the previous
     * notification rather than adding one.
     */
    private int NOTIFICATION_ID = 458;
    /**
     * Queue of pending downloads, shared by both tasks and always taken from index 0, so files
     * start in the order they were passed in.
     */
    private ArrayList<DownLoadInfo> m_DownloadInfoList = new ArrayList<DownLoadInfo>();
    /**
     * Null means no notification is active: StartDownloads creates it, RemoveNotification clears
     * it, and downloadComplete checks it before updating.
     */
    private NotificationCompat.Builder m_notiBuilder = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NPAccount.getInstance(this).onActivityCreated(this, savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        NPAccount.getInstance(this).onNewIntent(intent);
    }

    @Override
    public void onDestroy() {
        Log.e("INSIDE", "onDestroy");
        // The notification is cancelled before the activity is torn down, so progress does not
        // stay in the status bar after the activity is gone.
        RemoveNotification();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go only to NPAccount; super is not called here.
        NPAccount.getInstance(this).onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NPAccount.getInstance(this).onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * downloadComplete receives the local path of a finished file; getDownInfo pops the head of
     * the queue, or returns null when the queue is empty.
     */
    public interface CallBack {
        void downloadComplete(String filename);
        DownLoadInfo getDownInfo();
    }

    /**
     * arrLocalPaths must be at least as long as arrUrls, because both are indexed by the same
     * counter. downloading and downloadComplete are the notification titles for the running and
     * finished states. With an empty arrUrls, only the counters and queue are reset; a new call
     * drops any entries still queued from an earlier batch.
     */
    public void StartDownloads(final String[] arrUrls, String[] arrLocalPaths, String downloading, String downloadComplete)
    {
        m_downloadCount = 0;
        m_downloadMax = arrUrls.length;

        m_downloading = downloading;
        m_downloadcomplete = downloadComplete;

        m_DownloadInfoList.clear();

        if(m_downloadMax > 0)
        {
            // The builder is reused across batches until RemoveNotification sets it to null.
            if(m_notiBuilder == null)
            {
                m_notiBuilder = new NotificationCompat.Builder(this);
            }

            m_notiBuilder.setContentTitle(m_downloading);
            // The maximum is the file count, so the bar moves one step per finished file, not per
            // byte.
            m_notiBuilder.setProgress(m_downloadMax, 0, false);
            m_notiBuilder.setAutoCancel(true);
            m_notiBuilder.setSmallIcon(R.drawable.notification_bar_icon);
            String strNoti = "0% (0/"+m_downloadMax+")";
            m_notiBuilder.setContentText(strNoti);
            m_notiBuilder.setWhen(System.currentTimeMillis());

            Intent intent = new Intent(this, MainActivity.class);
            // Tapping the notification reopens this activity; FLAG_UPDATE_CURRENT reuses any
            // existing matching PendingIntent and updates its extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            m_notiBuilder.setContentIntent(pendingIntent);

            NotificationManager notiManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            notiManager.notify(NOTIFICATION_ID, m_notiBuilder.build());

            // Both callback methods run on the download tasks' background threads.
            CallBack cb = new CallBack() {
                @Override
                public void downloadComplete(String filename) {
                    // The payload is "path&status&0": success sends status 0 here, and the error
                    // path sends -1.
                    UnityPlayer.UnitySendMessage("UI_DownloadProcess(Clone)", "OnDownloadComplete", String.format("%s&0&%s", filename,0));

                    // This locks the activity, the same monitor as the synchronized
                    // RemoveNotification, so an update cannot overlap a cancel.
                    synchronized (MainActivity.this) {
                        m_downloadCount += 1;
                        // After onDestroy the count still rises, but no notification is posted
                        // again.
                        if (m_notiBuilder == null)
                            return;
                        m_notiBuilder.setProgress(m_downloadMax, m_downloadCount, false);
                        // The float cast avoids integer division, and the result is truncated: 3
                        // of 8 gives 0.375*100 = 37.5, shown as 37.
                        int percent = (int)((float)m_downloadCount/m_downloadMax*100f);
                        String strNoti = String.format("%d%% (%d/%d)", percent, m_downloadCount, m_downloadMax);
                        m_notiBuilder.setContentText(strNoti);

                        NotificationManager notiManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                        notiManager.notify(NOTIFICATION_ID, m_notiBuilder.build());

                        // Only successful downloads raise the count, so this final state appears
                        // only when every file in the batch succeeded.
                        if(m_downloadCount == m_downloadMax) {
                            m_notiBuilder.setContentTitle(m_downloadcomplete);
                            m_notiBuilder.setContentText("");
                            m_notiBuilder.setProgress(m_downloadMax, m_downloadMax, false);
                            notiManager.notify(NOTIFICATION_ID, m_notiBuilder.build());
                        }
                    }
                }

                @Override
                public DownLoadInfo getDownInfo() {
                    if(m_DownloadInfoList.size() > 0)
                    {
                        DownLoadInfo info = m_DownloadInfoList.get(0);
                        m_DownloadInfoList.remove(0);
                        return info;
                    }
                    return null;
                }

            };


            // The queue is filled completely before any task starts, so no task finds it empty at
            // the start by accident.
            for (int nIndex = 0; nIndex < m_downloadMax; nIndex++) {
                DownLoadInfo info = new DownLoadInfo(arrUrls[nIndex], arrLocalPaths[nIndex]);
                m_DownloadInfoList.add(info);
            }

            // Each task loops until the queue is empty, so at most two files download at once,
            // whatever the batch size.
            int cnt = 2; // number of concurrent download tasks

            for(int i=0; i < cnt; i++) {
                DownloadFileFromURL task = new DownloadFileFromURL();
                task.SetCallBack(cb);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Synchronized on the activity, matching the lock in downloadComplete.
     */
    private synchronized void RemoveNotification()
    {
        if(m_notiBuilder != null) {
            NotificationManager notiManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            notiManager.cancel(NOTIFICATION_ID);
            m_notiBuilder = null;
        }
    }

    /**
     * Plain holder pairing a source URL with the file path it is written to.
     */
    public class DownLoadInfo
    {
        public DownLoadInfo(String _url, String _localpath)
        {
            Url= _url;
            LocalPath = _localpath;
        }

        public String Url;
        public String LocalPath;
    }

    /**
     * The execute arguments are ignored; work comes from the outer activity's shared queue, and
     * every call returns null.
     */
    public class DownloadFileFromURL extends AsyncTask<String, String, String> {
        private CallBack m_CallBack = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... f_url) {
            while (true) {
                if(m_DownloadInfoList.size() > 0)
                {
                    String f_downloadUrl = "";
                    String f_localPath = "";
                    // the list is shared by all download tasks
                    synchronized(m_DownloadInfoList) {
                        // Checked again under the lock, because the other task may have taken the
                        // last entry between the size check and getting the lock.
                        if (m_DownloadInfoList.isEmpty())
                            break;

                        DownLoadInfo downInfo = m_DownloadInfoList.get(0);

                        f_downloadUrl = downInfo.Url;
                        f_localPath = downInfo.LocalPath;

                        // Reading and removing under one lock means each entry is downloaded by
                        // exactly one task.
                        m_DownloadInfoList.remove(0);
                    }

                    HttpURLConnection urlConnection = null;
                    InputStream inputStream = null;
                    OutputStream output = null;
                    try {
                        URL url = new URL(f_downloadUrl);
                        urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setRequestMethod("GET");
                        urlConnection.setDoOutput(true);
                        urlConnection.setDoInput(true);

                        // connect
                        urlConnection.connect();

                        inputStream = new BufferedInputStream(url.openStream(), 8192);

                        byte[] buffer = new byte[2048];
                        int bufferLength = 0;

                        // The whole file is kept in memory and written only after the read
                        // finishes, so a failed read never creates or truncates the target file.
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

                        while ((bufferLength = inputStream.read(buffer)) != -1) {

                            byteArrayOutputStream.write(buffer, 0, bufferLength);
                            // Reports each chunk's byte count (at most 2048) to Unity for
                            // byte-level progress.
                            UnityPlayer.UnitySendMessage("UI_DownloadProcess(Clone)", "OnWriteCallback", bufferLength + "");
                        }

                        byte[] fileContents = byteArrayOutputStream.toByteArray();

                        // FileOutputStream overwrites any existing file, and the parent directory
                        // must already exist.
                        output = new BufferedOutputStream(new FileOutputStream(f_localPath));
                        output.write(fileContents);
                        output.flush();
                        output.close();

                        inputStream.close();
                        urlConnection.disconnect();

                        // Success is reported only after the file has been written and closed.
                        if(m_CallBack != null)
                            m_CallBack.downloadComplete(f_localPath);

                    } catch (Exception e) {
                        Log.e("Error: ", f_localPath+"  Msg="+e.getMessage());
                        // A failure is reported with status -1, and the loop moves on to the next
                        // queued entry.
                        UnityPlayer.UnitySendMessage("UI_DownloadProcess(Clone)", "OnDownloadComplete", String.format("%s&-1&%s", f_localPath,0));
                    } finally {
                        // Closing again here covers the exception path; any error from closing is
                        // ignored.
                        try {
                            if (inputStream != null)
                                inputStream.close();
                            if (output != null)
                                output.close();
                        } catch (Exception e) {
                        }
                        if (urlConnection != null)
                            urlConnection.disconnect();
                    }
                }else{
                    break;
                }
            }

            // The callback is dropped once the queue is drained.
            m_CallBack = null;
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
        }

        public void SetCallBack(CallBack cb)
        {
            m_CallBack = cb;
        }
    }

    /**
     * The body is empty and super is not called, so the back button does nothing in this activity.
     */
    @Override
    public void onBackPressed() {

    }
}
