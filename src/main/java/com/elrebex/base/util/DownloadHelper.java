/*
 * Wraps two download paths and a size probe: fetchText reads a whole response body through one
 * shared OkHttp client and reports the result on the UI thread. downloadFile and downloadAll hand
 * files to OkDownload tasks and turn their listener events into ProgressCallback calls. Both
 * download methods split each target path into a directory and a file name with FileUtils, and
 * stop without any callback when a required part is empty. downloadAll counts finished tasks in
 * one-element arrays captured by its listener. getContentLength opens a blocking HttpURLConnection
 * only to read the declared length.
 */
package com.elrebex.base.util;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.elrebex.base.BaseApplication;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener2;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Call;
import okhttp3.Response;
import okhttp3.Callback;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DownloadHelper {
    private static final String TAG = "l";
    /**
     * Created once in the static block and shared by every fetchText call, so all requests reuse
     * one client's connection pool and dispatcher.
     */
    private static OkHttpClient httpClient;

    static {
        httpClient = new OkHttpClient();
    }

    public interface ResultCallback {
        /**
         * success is false with empty data on every failure, so an empty string alone does not
         * tell a failure from an empty body.
         */
        void onResult(boolean success, String data);
    }

    public static void fetchText(String url, final ResultCallback callback) {
        // A null url is reported as a failure right away, on the caller's own thread; every other
        // outcome is posted to the UI thread.
        if (url == null) {
            if (callback != null) {
                callback.onResult(false, "");
            }
            return;
        }

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        Request request = builder.build();
        // enqueue runs the request on OkHttp's dispatcher threads, and both callbacks below arrive
        // there, which is why each result goes through runOnUiThread.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    BaseApplication.getInstance().runOnUiThread(() -> callback.onResult(false, ""));
                }

                Log.e(TAG, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json;
                try {
                    // The whole body is read into memory. success depends only on whether this
                    // read works, because the response status code is not inspected.
                    json = response.body().string();
                } catch (IOException e) {
                    if (callback != null) {
                        BaseApplication.getInstance().runOnUiThread(() -> callback.onResult(false, ""));
                    }
                    Log.e(TAG, String.valueOf(e.getMessage()));
                    return;
                }
                if (callback != null) {
                    BaseApplication.getInstance().runOnUiThread(() -> callback.onResult(true, json));
                }
            }
        });
    }

    public interface ProgressCallback {
        /**
         * progress is a fraction from 0 to 1, not a percentage.
         */
        void onProgress(float progress);

        void onComplete(boolean result);
    }

    public static void downloadFile(String url, String filePath, final ProgressCallback callback) {
        // Invalid input returns without calling onComplete, so a caller waiting for the callback
        // never hears back.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(filePath)) {
            return;
        }

        String dirName = FileUtils.getDirName(filePath);
        String fileName = FileUtils.getFileName(filePath);
        if (TextUtils.isEmpty(dirName) || TextUtils.isEmpty(fileName)) {
            return;
        }

        DownloadTask.Builder builder = new DownloadTask.Builder(url, dirName, fileName);
        // Progress events are limited to one per 100 ms, and a file that already exists as
        // complete is downloaded again rather than passed. The task uses a single connection.
        builder.setMinIntervalMillisCallbackProcess(100);
        builder.setPassIfAlreadyCompleted(false);
        builder.setConnectionCount(1);

        DownloadTask downloadTask = builder.build();
        downloadTask.enqueue(new com.liulishuo.okdownload.core.listener.DownloadListener1() {
            @Override
            public void connected(@NonNull DownloadTask task, int blockIndex, long currentOffset, long totalLength) {

            }

            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull com.liulishuo.okdownload.core.listener.assist.Listener1Assist.Listener1Model model) {
                if (callback != null) {
                    // Any end cause other than COMPLETED, such as an error or a cancel, is
                    // reported as false, and realCause is dropped.
                    callback.onComplete(EndCause.COMPLETED == cause);
                }
            }

            @Override
            public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
                if (callback != null) {
                    // Reports the fraction of bytes received, so 50 of 200 gives 0.25. If
                    // totalLength is 0, the float division gives NaN or Infinity instead of
                    // throwing.
                    callback.onProgress((float) currentOffset / totalLength);
                }
            }

            @Override
            public void retry(@NonNull DownloadTask task, @NonNull com.liulishuo.okdownload.core.cause.ResumeFailedCause info) {

            }

            @Override
            public void taskStart(@NonNull DownloadTask task, @NonNull com.liulishuo.okdownload.core.listener.assist.Listener1Assist.Listener1Model model) {

            }
        });
    }

    public static void downloadAll(List<String> urls, List<String> filePaths, final ProgressCallback callback) {
        // The two lists are paired by index, so different sizes make the method return silently.
        // Entries with an empty url, directory or file name are skipped below, which lowers total.
        if (urls == null || filePaths == null || urls.size() != filePaths.size()) {
            return;
        }

        List<DownloadTask> taskList = new ArrayList<>();
        for (int i = 0; i < urls.size(); i++) {
            String url = urls.get(i);
            String dirName = FileUtils.getDirName(filePaths.get(i));
            String fileName = FileUtils.getFileName(filePaths.get(i));
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(dirName) && !TextUtils.isEmpty(fileName)) {
                DownloadTask.Builder builder = new DownloadTask.Builder(url, dirName, fileName);
                builder.setConnectionCount(1);
                DownloadTask downloadTask = builder.build();
                taskList.add(downloadTask);
            }
        }

        final int total = taskList.size();
        // Single-element arrays let the anonymous listener change counters that the enclosing
        // method has to declare final.
        final int[] completed = {0};
        // set once any finished task has no file on disk
        final boolean[] result = {false};
        final DownloadTask[] downloadTasks = new DownloadTask[total];
        taskList.toArray(downloadTasks);
        DownloadTask.enqueue(downloadTasks, new DownloadListener2() {
            @Override
            public void taskStart(@NonNull DownloadTask task) {
            }

            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause) {
                completed[0] += 1;
                // Success is judged only by whether the file exists after the task ends, not by
                // cause, so a file already on disk from an earlier run counts as success.
                if (!task.getFile().exists()) {
                    result[0] = true;
                }

                // Every end except the last one calls onProgress. With 4 tasks this gives 0.25,
                // 0.5 and 0.75, then onComplete, so onProgress never reports 1.
                if (completed[0] >= total) {
                    if (callback != null) {
                        callback.onComplete(!result[0]);
                    }
                } else {
                    if (callback != null) {
                        callback.onProgress((float) completed[0] / total);
                    }
                }
            }
        });
    }

    /**
     * Opening the connection and reading the length both block on network I/O. The method returns
     * 0 for a malformed URL or an I/O error. HttpURLConnection gives -1 when no usable length is
     * available. The connection is always disconnected in finally.
     */
    @WorkerThread
    public static int getContentLength(String urlPath) {
        HttpURLConnection urlConnection = null;
        URL url = null;
        try {
            url = new URL(urlPath);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        if (url == null) {
            return 0;
        }

        try {
            urlConnection = (HttpURLConnection) url.openConnection();
            return urlConnection.getContentLength();
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }
}
