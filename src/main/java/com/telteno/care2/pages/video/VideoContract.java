/*
 * Pairs the video page's View and Presenter types, both adding nothing beyond the shared Contract
 * interfaces.
 */
package com.telteno.care2.pages.video;

import com.telteno.care2.abstraction.Contract;

/**
 * MVP规定 View(Activity&Fragment，负责处理数据显示和用户交互) 和 Presenter(负责与View进行交互，以及处理业务逻辑) 的接口
 */
public interface VideoContract {
    interface View extends Contract.View {
    }

    interface Presenter extends Contract.Presenter {
    }
}
