package com.elrebex.base.util;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.elrebex.base.BaseApplication;
import com.liulishuo.okdownload.c;
import com.liulishuo.okdownload.h.e.a;
import com.liulishuo.okdownload.h.l.b;

import g.c0;
import g.e0;
import g.f_2;
import g.g0;
import g.g_2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DownloadHelper {
    private static final String TAG = "l";
    private static c0 httpClient;

    static {
        httpClient = new c0();
    }

    public interface ResultCallback {
        void onResult(boolean success, String data);
    }

    /**
     * A null url reports failure at once on the calling thread; every other result is posted to
     * the UI thread.
     */
    public static void fetchText(String url, final ResultCallback callback) {
        if (url == null) {
            if (callback != null) {
                callback.onResult(false, "");
            }
            return;
        }

        e0.a builder = new e0.a();
        builder.j(url);
        e0 request = builder.b();
        httpClient.b(request).enqueue(new g_2() {
            @Override
            public void onFailure(f_2 call, IOException e) {
                if (callback != null) {
                    BaseApplication.getInstance().runOnUiThread(() -> callback.onResult(false, ""));
                }

                Log.e(TAG, e.getMessage());
            }

            @Override
            public void onResponse(f_2 call, g0 response) throws IOException {
                // The body is read on the callback thread before posting, and success is true
                // whenever a response arrives, whatever its status.
                String json = response.a().string();
                if (callback != null) {
                    BaseApplication.getInstance().runOnUiThread(() -> callback.onResult(true, json));
                }
            }
        });
    }

    public interface ProgressCallback {
        void onProgress(float progress);

        void onComplete(boolean result);
    }

    /**
     * An empty url or path, or a path that yields no directory or file name, returns without
     * calling the callback.
     */
    public static void downloadFile(String url, String filePath, final ProgressCallback callback) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(filePath)) {
            return;
        }

        String dirName = FileUtils.getDirName(filePath);
        String fileName = FileUtils.getFileName(filePath);
        if (TextUtils.isEmpty(dirName) || TextUtils.isEmpty(fileName)) {
            return;
        }

        c.a builder = new c.a(url, dirName, fileName);
        builder.c(100);
        builder.d(false);
        builder.b(1);

        c downloadTask = builder.a();
        downloadTask.j(new com.liulishuo.okdownload.h.l.a() {
            @Override
            public void f(@NonNull c task, int blockIndex, long currentOffset, long totalLength) {

            }

            @Override
            public void g(@NonNull c task, @NonNull a cause, @Nullable Exception realCause, @NonNull com.liulishuo.okdownload.h.l.c.a.b model) {
                // Only a COMPLETED end cause counts as success.
                if (callback != null) {
                    callback.onComplete(a.COMPLETED == cause);
                }
            }

            @Override
            public void i(@NonNull c task, long currentOffset, long totalLength) {
                if (callback != null) {
                    // This is a fraction of the whole: 512 of 2048 bytes gives 0.25. A zero total
                    // gives NaN or Infinity.
                    callback.onProgress((float) currentOffset / totalLength);
                }
            }

            @Override
            public void m(@NonNull c task, @NonNull com.liulishuo.okdownload.h.e.b info) {

            }

            @Override
            public void o(@NonNull c task, @NonNull com.liulishuo.okdownload.h.l.c.a.b model) {

            }
        });
    }

    /**
     * Null or mismatched lists return without calling the callback.
     */
    public static void downloadAll(List<String> urls, List<String> filePaths, final ProgressCallback callback) {
        if (urls == null || filePaths == null || urls.size() != filePaths.size()) {
            return;
        }

        List<c> taskList = new ArrayList<>();
        for (int i = 0; i < urls.size(); i++) {
            String url = urls.get(i);
            String dirName = FileUtils.getDirName(filePaths.get(i));
            String fileName = FileUtils.getFileName(filePaths.get(i));
            // Invalid entries are dropped silently, so total counts only the tasks actually built.
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(dirName) && !TextUtils.isEmpty(fileName)) {
                c.a builder = new c.a(url, dirName, fileName);
                builder.b(1);
                c downloadTask = builder.a();
                taskList.add(downloadTask);
            }
        }

        final int total = taskList.size();
        // One-element arrays let the anonymous listener update these values, since captured locals
        // must be effectively final.
        final int[] completed = {0};
        // set once any finished task has no file on disk
        final boolean[] result = {false};
        final c[] downloadTasks = new c[total];
        taskList.toArray(downloadTasks);
        c.k(downloadTasks, new b() {
            @Override
            public void a(@NonNull c task) {
            }

            @Override
            public void b(@NonNull c task, @NonNull a cause, @Nullable Exception realCause) {
                // Success is judged by whether the file exists on disk, not by the end cause.
                completed[0] += 1;
                if (!task.l().exists()) {
                    result[0] = true;
                }

                // With 4 tasks, the first three ends report 0.25, 0.5 and 0.75. The fourth calls
                // onComplete instead of reporting 1.0.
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
     * This opens a network connection, so it must stay off the main thread. It returns 0 for a
     * malformed url or an I/O failure, and -1 when the server sends no length.
     */
    @WorkerThread
    public static int getContentLength2(String urlPath) {
        HttpURLConnection urlConnection;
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
        }
    }
}
