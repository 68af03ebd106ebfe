/*
 * Stand-in for Fast Android Networking's ANRequest; written from the app's callers.
 * A download runs on OkHttp's threads and writes dirPath/fileName; progress, completion and
 * errors reach the listeners on the main thread.
 */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ANRequest {
    private static final OkHttpClient sClient = new OkHttpClient();
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private final DownloadBuilder mBuilder;
    private DownloadProgressListener mProgressListener;

    private ANRequest(DownloadBuilder builder) {
        mBuilder = builder;
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        mProgressListener = listener;
        return this;
    }

    public void startDownload(final DownloadListener listener) {
        final File file = new File(mBuilder.mDirPath, mBuilder.mFileName);
        sClient.newCall(new Request.Builder().url(mBuilder.mUrl).build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    if (!r.isSuccessful()) throw new IOException("HTTP " + r.code());
                    final long total = r.body().contentLength();
                    long done = 0;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            final long bytes = done;
                            if (mProgressListener != null)
                                sMainHandler.post(() -> mProgressListener.onProgress(bytes, total));
                        }
                    }
                    sMainHandler.post(listener::onDownloadComplete);
                } catch (IOException e) {
                    onFailure(call, e);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // A partly written file would pass for a finished download
                file.delete();
                sMainHandler.post(() -> listener.onError(new ANError(e)));
            }
        });
    }

    public static class DownloadBuilder {
        private final String mUrl;
        private final String mDirPath;
        private final String mFileName;

        public DownloadBuilder(String url, String dirPath, String fileName) {
            mUrl = url;
            mDirPath = dirPath;
            mFileName = fileName;
        }

        // Tags serve to cancel requests, which the app never does
        public DownloadBuilder setTag(Object tag) {
            return this;
        }

        // Downloads run one at a time in the app, so there is nothing to order
        public DownloadBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
