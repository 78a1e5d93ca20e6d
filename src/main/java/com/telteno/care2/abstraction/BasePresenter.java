package com.telteno.care2.abstraction;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Presenters post to getUIHandler() from any thread; the messages reach onHandleMessage on the
 * main thread, and only while the view is active.
 */
public abstract class BasePresenter implements Contract.Presenter {

    private final Handler mUIHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (isViewActive()) {
                onHandleMessage(msg);
            }
        }
    };

    protected Handler getUIHandler() {
        return mUIHandler;
    }

    protected void onHandleMessage(Message msg) {
    }

    protected abstract boolean isViewActive();

    @Override
    public void destroy() {
        mUIHandler.removeCallbacksAndMessages(null);
    }
}
