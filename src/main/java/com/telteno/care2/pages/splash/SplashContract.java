/*
 * Declares the splash page's presenter and view roles; the view reports when initial data has
 * loaded and supplies its Context.
 */
package com.telteno.care2.pages.splash;

import android.content.Context;

import com.telteno.care2.abstraction.Contract;

/**
 * 启动页 MVP-C
 */
public interface SplashContract {

    interface Presenter extends Contract.Presenter {

    }

    interface View extends Contract.View {

        /**
         * 初始数据已加载完成
         */
        void dataLoaded();

        Context getContext();

    }
}
