/*
 * Presenter for the image page that only stores its view, starts nothing and always reports the
 * view as active.
 */
package com.telteno.care2.pages.image;

import com.telteno.care2.abstraction.BasePresenter;
import com.telteno.care2.abstraction.Contract;

public class ImagePresenter extends BasePresenter implements ImageContract.Presenter {
    private ImageContract.View mView;

    @Override
    protected boolean isViewActive() {
        return true;
    }

    @Override
    public boolean setView(Contract.View view) {
        boolean ret = false;
        // Accepts only an ImageContract.View; other views or null return false.
        if (view instanceof ImageContract.View) {
            mView = (ImageContract.View) view;
            ret = true;
        }
        return ret;
    }

    @Override
    public void start() {

    }
}
