/*
 * Presenter for the video page: it keeps its view when that view is a VideoContract.View, and its
 * start method does nothing.
 */
package com.telteno.care2.pages.video;

import com.telteno.care2.abstraction.BasePresenter;
import com.telteno.care2.abstraction.Contract;

public class VideoPresenter extends BasePresenter implements VideoContract.Presenter {
    private VideoContract.View mView;

    @Override
    public void start() {
    }

    @Override
    public boolean setView(Contract.View view) {
        boolean ret = false;
        // Views of other pages are rejected, false is returned and mView is left unchanged.
        if (view instanceof VideoContract.View) {
            mView = (VideoContract.View) view;
            ret = true;
        }
        return ret;
    }

    @Override
    protected boolean isViewActive() {
        // TODO: can check if view is valid
        return true;
    }
}
