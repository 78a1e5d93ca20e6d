/*
 * Maps each page to its fragment and presenter classes and builds fresh instances of both by
 * reflection on every switch. Each constant also carries one mutable Bundle slot: a caller stores
 * data with setData before switching, and the activity's switchFragment reads it with getData and
 * clears it, so the data reaches only that one fragment. Because the constants are process-wide
 * singletons, the slot is shared by every activity that switches to the same page.
 */
package com.telteno.care2.constants;

import android.os.Bundle;

import com.telteno.care2.abstraction.BaseFragment;
import com.telteno.care2.abstraction.BasePresenter;
import com.telteno.care2.pages.about.AboutFragment;
import com.telteno.care2.pages.about.AboutPresenter;
import com.telteno.care2.pages.image.ImageFragment;
import com.telteno.care2.pages.image.ImagePresenter;
import com.telteno.care2.pages.playback.PlayBackFragment;
import com.telteno.care2.pages.playback.PlayBackPresenter;
import com.telteno.care2.pages.reset.ResetFragment;
import com.telteno.care2.pages.reset.ResetPresenter;
import com.telteno.care2.pages.setting.SettingFragment;
import com.telteno.care2.pages.setting.SettingPresenter;
import com.telteno.care2.pages.usbcam.USBCameraFragment;
import com.telteno.care2.pages.usbcam.USBCameraPresenter;
import com.telteno.care2.pages.users.UsersFragment;
import com.telteno.care2.pages.users.UsersPresenter;
import com.telteno.care2.pages.video.VideoFragment;
import com.telteno.care2.pages.video.VideoPresenter;
import com.telteno.care2.pages.videoctrl.VideoCtrlFragment;
import com.telteno.care2.pages.videoctrl.VideoCtrlPresenter;

/**
 * The pages the activities switch to, each with its fragment and presenter. setData hands a
 * Bundle to the next switch to that page, which becomes the fragment's arguments.
 */
public enum Page {
    USBCAMERA(USBCameraFragment.class, USBCameraPresenter.class),
    VIDEOCTRL(VideoCtrlFragment.class, VideoCtrlPresenter.class),
    PLAYBACK(PlayBackFragment.class, PlayBackPresenter.class),
    VIDEO(VideoFragment.class, VideoPresenter.class),
    IMAGE(ImageFragment.class, ImagePresenter.class),
    SETTING(SettingFragment.class, SettingPresenter.class),
    USERS(UsersFragment.class, UsersPresenter.class),
    RESET(ResetFragment.class, ResetPresenter.class),
    ABOUT(AboutFragment.class, AboutPresenter.class);

    @SuppressWarnings("rawtypes")
    private final Class<? extends BaseFragment> mFragmentClass;
    private final Class<? extends BasePresenter> mPresenterClass;
    /**
     * Null when nothing is pending; once set, it stays on the shared constant until a switch reads
     * and clears it.
     */
    private Bundle mData;

    @SuppressWarnings("rawtypes")
    Page(Class<? extends BaseFragment> fragmentClass, Class<? extends BasePresenter> presenterClass) {
        mFragmentClass = fragmentClass;
        mPresenterClass = presenterClass;
    }

    public BaseFragment<?> newFragment() {
        return create(mFragmentClass);
    }

    public BasePresenter newPresenter() {
        return create(mPresenterClass);
    }

    public void setData(Bundle data) {
        mData = data;
    }

    public Bundle getData() {
        return mData;
    }

    /**
     * Uses the class's no-argument constructor, so every fragment and presenter listed above needs
     * an accessible one; an abstract class or a missing constructor ends in an
     * IllegalStateException naming the class instead of a checked exception.
     */
    private static <C> C create(Class<C> type) {
        try {
            return type.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("cannot create " + type.getName(), e);
        }
    }
}
