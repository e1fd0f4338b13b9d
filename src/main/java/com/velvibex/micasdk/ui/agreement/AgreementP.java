/*
 * Loads the user agreement text for the agreement view and shows a loading dialog until a result
 * or an error arrives. load reads the local agreement file when the helper reports it valid, and
 * otherwise downloads the file first. After a download, the file's Base64 MD5 is compared with the
 * digest received when the download started, and a mismatch triggers another download. Both
 * subscriptions are kept so that onDestroy can cancel them.
 */
package com.velvibex.micasdk.ui.agreement;

import com.velvibex.baselib.base.app.BaseConfig;
import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.FileU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.NetU;
import com.velvibex.micasdk.R;
import com.velvibex.micasdk.base.BasePresenter;
import com.velvibex.micasdk.repository.http.download.DownLoadObserver;
import com.velvibex.micasdk.repository.sharedpf.ConfigsHelper;
import com.velvibex.micasdk.sdk.InterfaceImplHelper;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;

/**
 * @Dissertation 用户协议 文档查看
 */
public class AgreementP extends BasePresenter<IAgreementView> {
    /**
     * After a digest mismatch, attempts 1 to 3 each retry and the fourth mismatch ends in failure,
     * so at most four downloads run.
     */
    private static final int DOWN_RETRY_TIMES_MAX = 3;
    private Disposable disposableReadFile;
    private Disposable disposableDownFile;
    /**
     * Counts download attempts; it is incremented before each download and reset to 0 only on the
     * final mismatch failure.
     */
    private int downRetryTimes = 0;

    @Override
    public void load() {
        // The read and download result callbacks dismiss this dialog.
        getActivity().getLoadingDialog().show();
        if(InterfaceImplHelper.getInstance().isLocalAgreementFileValid(getActivity())) {
            readAgreement();
        } else {
            downloadAndReadAgreement();
        }
    }

    /**
     * Disposes whichever read or download subscription is still active, so their callbacks stop
     * reaching the view once the screen is destroyed.
     */
    public void onDestroy() {
        if(disposableReadFile != null && !disposableReadFile.isDisposed()) disposableReadFile.dispose();
        if(disposableDownFile != null && !disposableDownFile.isDisposed()) disposableDownFile.dispose();
    }

    private void downloadAndReadAgreement() {
        // Without a network connection no attempt is counted: the dialog closes and a message asks
        // the user to check the network settings.
        if(!NetU.isNetOK(getActivity())) {
            getActivity().getLoadingDialog().dismiss();
            getActivity().getMsgDialog().show(getActivity().getString(R.string.mts_need_check_net_setting));
            return;
        }
        downRetryTimes++;
        String agreementUrl = ConfigsHelper.getInstance().getUserAgreementUrl();
        InterfaceImplHelper.getInstance().downLoadAgreement(getActivity(), agreementUrl, new DownLoadObserver<File>() {
            @Override
            public void onProgress(int percent, long total) {
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                disposableDownFile = disposable;
            }

            @Override
            public void onDownLoadStart(String md5, long fileLen) {
                LogU.d("fileMd5Remote = " + md5);
                // The remote digest is stored now so that onDownLoadSuccess can compare against it
                // after the file is written.
                if(ActivityU.isActivityValid(getActivity()))
                    ConfigsHelper.getInstance().saveAgreementFileMd5(getActivity(), md5);
            }

            @Override
            public void onDownLoadSuccess(File file) {
                LogU.d("download agreement complete");
                if(ActivityU.isActivityValid(getActivity())) {
                    String fileMd5Remote = ConfigsHelper.getInstance().getAgreementFileMd5(getActivity());
                    // This placeholder is kept when the file is missing or hashing throws, so the
                    // comparison below runs against it instead of a computed digest.
                    String fileMd5 = "-1111";
                    if(file != null && file.exists()) {
                        try {
                            fileMd5 = FileU.calculateBase64Md5(file.getAbsolutePath());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    LogU.d("fileMd5Remote = " + fileMd5Remote + " ; fileMd5 = " + fileMd5);
                    // A match records the update time and reads the stored file; a mismatch
                    // retries or, once the limit is passed, deletes the file and reports failure.
                    if (fileMd5Remote.equals(fileMd5)) {
                        ConfigsHelper.getInstance().saveAgreementUpdateTime(getActivity());
                        readAgreement();
                    } else {
                        if (downRetryTimes <= DOWN_RETRY_TIMES_MAX) {
                            LogU.e("download agreement fail!!! downRetryTimes = " + downRetryTimes + "; retry it now...");
                            downloadAndReadAgreement();//剩余重试次数
                        } else {                        //重试过后如果还有错
                            // Reset so that a later load starts with a fresh retry budget.
                            downRetryTimes = 0;
                            getActivity().getLoadingDialog().dismiss();
                            InterfaceImplHelper.getInstance().deleteAgreementFileWhenFail(getActivity());
                            Throwable throwable = new Throwable("down or save file fail, file is not match!");
                            getView().onDownLoadFail(throwable);
                            LogU.e("download agreement final fail!!! throwable msg = " + throwable.getMessage());
                        }
                    }
                }
            }
            @Override
            public void onDownLoadFail(Throwable throwable) {
                // Download errors are not retried: the agreement file is removed and the error
                // goes straight to the view.
                getActivity().getLoadingDialog().dismiss();
                InterfaceImplHelper.getInstance().deleteAgreementFileWhenFail(getActivity());
                getView().onDownLoadFail(throwable);
                LogU.e("download agreement fail!!! throwable msg = " + throwable.getMessage());
            }
        });
    }


    private void readAgreement() {
        // Reads user_agreement.txt from the SDK files directory as one string and passes it to the
        // view; a read error deletes the file and reports the failure.
        InterfaceImplHelper.getInstance().getFileString(BaseConfig.getSdkFiles(getActivity()), "/user_agreement.txt").subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposableReadFile = d;
            }

            @Override
            public void onNext(String files) {
                getActivity().getLoadingDialog().dismiss();
                getView().onReadAgreementSuccess(files);
            }

            @Override
            public void onError(Throwable e) {
                getActivity().getLoadingDialog().dismiss();
                InterfaceImplHelper.getInstance().deleteAgreementFileWhenFail(getActivity());
                getView().onReadAgreementFail(e);
                LogU.e("getFileString agreement fail!!! throwable msg = " + e.getMessage());
            }

            @Override
            public void onComplete() {
                getActivity().getLoadingDialog().dismiss();
            }
        });
    }

}
