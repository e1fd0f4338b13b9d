/*
 * Base RxJava observer for downloads that passes each emitted item to onDownLoadSuccess and any
 * error to onDownLoadFail, and offers saveFile to copy a Retrofit response body onto disk. The
 * observer callbacks never call saveFile, so a subclass or caller must invoke it. While saveFile
 * runs, it reports onDownLoadStart once with the Content-MD5 header and the body length, then
 * onProgress after every chunk written. onComplete does nothing.
 */
package com.velvibex.micasdk.repository.http.download;

import io.reactivex.Observer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

import retrofit2.Response;

public abstract class DownLoadObserver<T> implements Observer<T> {
    @Override
    public void onComplete() {
    }

    @Override
    public void onNext(T t) {
        onDownLoadSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        onDownLoadFail(e);
    }

    /**
     * 将下载的文件写入本地存储
     */
    public File saveFile(Response<ResponseBody> response, String destFileDir, String destFileName)
            throws IOException {
        InputStream is = null;
        byte[] buf = new byte[2048];
        int len = 0;
        FileOutputStream fos = null;
        try {
            ResponseBody responseBody = response.body();
            if (null == responseBody) {
                // A missing body returns null without calling onDownLoadStart, so callers must
                // check the returned file.
                return null;
            }
            is = responseBody.byteStream();
            final long total = responseBody.contentLength();
            long sum = 0;

            // OkHttp returns null for an absent header, and subclasses receive that null as exStr.
            String content_md5 = response.headers().get("Content-MD5");
            onDownLoadStart(content_md5, total);

            File dir = new File(destFileDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, destFileName);
            if (file.exists()) {
                file.delete();
            }
            fos = new FileOutputStream(file);

            while ((len = is.read(buf)) != -1) {
                sum += len;
                fos.write(buf, 0, len);
                // The product is computed in long before the cast, so large sizes don't overflow;
                // e.g. 1024 of 4096 bytes gives 25.
                int progress = (int) (sum * 100 / total);
                // 下载中
                onProgress(progress, total);
            }
            fos.flush();
            // 下载完成
            return file;
        } finally {
            // Close failures are only printed, so a read or write IOException from the try block
            // is what reaches the caller.
            try {
                if (is != null) {
                    is.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public abstract void onDownLoadStart(String exStr, long length);

    /**
     * 下载成功之后的文件
     */
    public abstract void onDownLoadSuccess(T t);

    /**
     * 下载进度
     */
    public abstract void onProgress(int progress, long length);

    /**
     * 下载异常信息
     */
    public abstract void onDownLoadFail(Throwable e);
}
