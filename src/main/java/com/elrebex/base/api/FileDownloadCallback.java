/*
 * Acts both as a ResponseBody, forwarding content type, length and source to the body given
 * through setResponseBody, and as a Retrofit callback that writes a successful response body to
 * filePath. After the write, onDownloadCompleted runs; a failed request, a missing body or a write
 * error calls onDownloadFailed with the request URL instead. Subclasses override those two no-op
 * hooks.
 */
package com.elrebex.base.api;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.BufferedSource;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Response body and callback of ApiManager.requestStream: the downloaded body is written to
 * the given file, then onDownloadCompleted or onDownloadFailed is called.
 */
public class FileDownloadCallback extends ResponseBody implements Callback<ResponseBody> {
    private final String filePath;
    /**
     * Null until setResponseBody is called; contentType, contentLength and source throw
     * NullPointerException before then.
     */
    private ResponseBody responseBody;

    public FileDownloadCallback(String filePath) {
        this.filePath = filePath;
    }

    public void setResponseBody(ResponseBody responseBody) {
        this.responseBody = responseBody;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        return responseBody.source();
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        ResponseBody body = response.body();
        // A non-2xx status, a missing body or a failed write all lead to onDownloadFailed with the
        // request URL.
        if (!response.isSuccessful() || body == null || !writeToFile(body)) {
            onDownloadFailed(call.request().url().toString());
            return;
        }
        onDownloadCompleted();
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        onDownloadFailed(call.request().url().toString());
    }

    private boolean writeToFile(ResponseBody body) {
        File file = new File(filePath);
        File parent = file.getParentFile();
        // Missing parent directories are created; if that fails, opening the output stream throws
        // and the write reports failure.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            // Copies in 8 KB chunks so the whole file is never held in memory.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // A partly written file is deleted on an I/O error so no truncated file is left at the
            // path.
            file.delete();
            return false;
        }
    }

    /**
     * No-op hooks for subclasses to override.
     */
    protected void onDownloadCompleted() {
    }

    protected void onDownloadFailed(String url) {
    }
}
