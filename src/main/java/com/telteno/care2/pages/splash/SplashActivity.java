/*
 * Shows the splash layout and drives it through a presenter. onCreate builds the presenter and
 * joins the two sides, and onPostCreate starts it once the content view is in place. When the
 * presenter calls back dataLoaded, the menu activity opens.
 */
package com.telteno.care2.pages.splash;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telteno.care2.R;
import com.telteno.care2.abstraction.BaseActivity;
import com.telteno.care2.abstraction.Contract;
import com.telteno.care2.pages.menu.MenuActivity;

/**
 * Launcher: plays the boot sound through its presenter, then opens the menu.
 */
public class SplashActivity extends BaseActivity implements SplashContract.View {

    private SplashContract.Presenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        setPresenter(new SplashPresenter());
        mPresenter.setView(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mPresenter.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.destroy();
    }

    @Override
    public boolean setPresenter(Contract.Presenter presenter) {
        boolean isValid;
        // A presenter of another page is rejected and mPresenter stays unset; the return value
        // tells the caller whether the pairing took.
        if (isValid = (presenter instanceof SplashContract.Presenter)) {
            mPresenter = (SplashContract.Presenter) presenter;
        }
        return isValid;
    }

    @Override
    public boolean isActive() {
        return !isFinishing() && !isDestroyed();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void dataLoaded() {
        startActivity(new Intent(this, MenuActivity.class));
        // Finishing takes the splash off the back stack, so pressing back from the menu does not
        // return here.
        finish();
    }
}
