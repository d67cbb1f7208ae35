// Stand-in for OkGo's download callback (com.lzy.okgo.callback.FileCallback): writes the response body into
// <external storage>/download/<the file name given>, reporting progress, success and errors on the main thread.
package com.lzy.okgo.callback;

import android.os.Environment;
import android.os.SystemClock;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.BaseRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Response;

/**
 * In this stub, the download path, progress, success and error handling are the ones OkGo's
 * FileCallback is known to share; only the name handling differs (see below).
 */
public abstract class FileCallback {

    private static final long PROGRESS_INTERVAL_MS = 200;

    private final String destFileName;

    public FileCallback(String destFileName) {
        this.destFileName = destFileName;
    }

    public void onBefore(BaseRequest request) {
    }

    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
    }

    public abstract void onSuccess(File file, Call call, Response response);

    public void onError(Call call, Response response, Exception e) {
    }

    /** Called on the OkHttp thread with the response; streams it into the file. */
    public void save(final Call call, final Response response) {
        if (!response.isSuccessful()) {
            deliverError(call, response, new IOException("HTTP " + response.code()));
            return;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "download");
        // A null name makes this File constructor throw NullPointerException, which the
        // IOException handler does not catch, so neither onSuccess nor onError is posted. OkGo
        // itself takes a name from the response or URL when none is given.
        final File file = new File(dir, destFileName);
        InputStream in = null;
        FileOutputStream out = null;
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            final long total = response.body().contentLength();
            in = response.body().byteStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long done = 0;
            long lastTime = SystemClock.elapsedRealtime();
            long lastDone = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                long now = SystemClock.elapsedRealtime();
                if (now - lastTime >= PROGRESS_INTERVAL_MS || done == total) {
                    long speed = (done - lastDone) * 1000 / Math.max(1, now - lastTime);
                    deliverProgress(done, total, speed);
                    lastTime = now;
                    lastDone = done;
                }
            }
            out.flush();
            if (total < 0 || lastDone != done) {
                // unknown length, or the last chunk was not reported: report the end once
                deliverProgress(done, total < 0 ? done : total, 0);
            }
        } catch (final IOException e) {
            file.delete();
            deliverError(call, response, e);
            return;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                onSuccess(file, call, response);
            }
        });
    }

    public void deliverError(final Call call, final Response response, final Exception e) {
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                onError(call, response, e);
            }
        });
    }

    private void deliverProgress(final long current, final long total, final long speed) {
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                float progress = total > 0 ? (float) current / total : 0f;
                downloadProgress(current, total, progress, speed);
            }
        });
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
