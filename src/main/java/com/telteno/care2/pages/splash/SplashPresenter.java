/*
 * Loads the splash page's initial data off the main thread and tells the view when it finishes.
 * start reads the Context from the view given to setView, so setView must come first. A background
 * thread runs VoiceManager.bootupVoice, and its completion callback posts MSG_DATA_LOADED to the
 * UI handler, whose onHandleMessage calls the view's dataLoaded.
 */
package com.telteno.care2.pages.splash;

import android.content.Context;
import android.os.Message;

import com.telteno.care2.abstraction.BasePresenter;
import com.telteno.care2.abstraction.Contract;
import com.telteno.care2.module.VoiceManager;

public class SplashPresenter extends BasePresenter implements SplashContract.Presenter {
    private static final int MSG_DATA_LOADED = 0;
    private SplashContract.View mView;
    private Context mContext;

    @Override
    protected void onHandleMessage(Message msg) {
        switch (msg.what) {
            case MSG_DATA_LOADED:
                mView.dataLoaded();
                break;
        }
    }

    @Override
    protected boolean isViewActive() {
        return mView.isActive();
    }

    @Override
    public boolean setView(Contract.View view) {
        if (view instanceof SplashContract.View) {
            this.mView = (SplashContract.View) view;
            return true;
        }
        return false;
    }

    @Override
    public void start() {
        this.mContext = mView.getContext();
        loadInitialData();
    }

    private void loadInitialData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                VoiceManager.bootupVoice(mContext, new VoiceManager.ActionListeners() {
                    @Override
                    public void afterComplete() {

                        // Posting through the UI handler moves the completion off the callback's
                        // thread, so dataLoaded runs from onHandleMessage rather than from the
                        // worker.
                        Message.obtain(getUIHandler(),MSG_DATA_LOADED).sendToTarget();
                    }
                });
            }
        }).start();
    }

}
