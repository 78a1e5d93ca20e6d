/*
 * Empty view and presenter interfaces that pair the image page's two sides.
 */
package com.telteno.care2.pages.image;

import com.telteno.care2.abstraction.Contract;

public interface ImageContract {
    interface View extends Contract.View {

    }

    interface Presenter extends Contract.Presenter {

    }
}
