/*
 * Retrofit GET to any full URL; @Streaming leaves the body unbuffered so DownLoadObserver.saveFile
 * can copy it chunk by chunk.
 */
package com.velvibex.micasdk.repository.http.download;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface DownloadService {

    /**
     * 文件下载
     */
    @Streaming
    @GET
    Observable<Response<ResponseBody>> downLoadFile(@Url String fileUrl);
}
