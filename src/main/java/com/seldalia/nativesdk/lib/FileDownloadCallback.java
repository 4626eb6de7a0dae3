/*
 * Handles an OkHttp call by streaming the response body into a file and reporting the outcome
 * through an HttpHelper callback: an empty JSON object on success, an error JSON on failure.
 */
package com.seldalia.nativesdk.lib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public final class FileDownloadCallback implements Callback {

    public final HttpHelper.HttpCallback callback;
    public final File file;

    public FileDownloadCallback(HttpHelper.HttpCallback callback, File file) {
        this.callback = callback;
        this.file = file;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        // A network failure carries the exception's message, and nothing is written.
        HttpHelper.notifyFailure(this.callback, e.getLocalizedMessage());
    }

    @Override
    public final void onResponse(Call call, Response response) {
        final ResponseBody body = response.body();
        // An error status or a missing body is reported as a failure without touching the file.
        if (body == null || !response.isSuccessful()) {
            response.close();
            HttpHelper.notifyFailure(this.callback, "empty byte data");
            return;
        }
        try {
            // 创建缓冲数组
            byte[] buf = new byte[8192];
            int len;
            //输出流
            try (InputStream is = body.byteStream();
                 FileOutputStream fos = new FileOutputStream(file)
            ) {
                // The body is copied in 8 KB chunks, overwriting any existing file; both streams
                // close when the block exits, whether it returns or throws.
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }
                fos.flush();
                if (callback != null) {
                    callback.onResult(true, new JSONObject());
                }
                // Returning here is what skips the failure report at the end.
                return;
            }
        } catch (IOException e) {
            // A read or write error falls through to the same failure report as a bad response.
            e.printStackTrace();
        }
        HttpHelper.notifyFailure(this.callback, "empty byte data");
    }
}
