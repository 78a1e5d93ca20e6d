/*
 * Pairs the reset screen's view and presenter on top of the base Contract: the presenter performs
 * the reset, while the view supplies a Context and can go back.
 */
package com.telteno.care2.pages.reset;

import android.content.Context;

import com.telteno.care2.abstraction.Contract;

public interface ResetContract {

    interface Presenter extends Contract.Presenter {
        void doReset();
    }

    interface View extends Contract.View {
        Context getContext();
        void returnLastPage();
    }
}
