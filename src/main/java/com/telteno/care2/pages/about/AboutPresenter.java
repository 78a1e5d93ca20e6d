/*
 * Supplies the About screen with its version text through a message handler from the base
 * presenter. start posts an init message; when it is handled, initMenu formats the app version
 * from the build config and the firmware version from stored preferences, falling back to a fixed
 * string, and hands both to the view. enterGuide likewise posts a message whose handling asks the
 * view to open the guide.
 */
package com.telteno.care2.pages.about;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.QuariNor.BuildConfig;
import com.telteno.care2.abstraction.BasePresenter;
import com.telteno.care2.abstraction.Contract;
import com.telteno.care2.constants.SPreferences;

public class AboutPresenter extends BasePresenter implements AboutContract.Presenter {

	/**
	 * Message codes dispatched by onHandleMessage.
	 */
	private static final int MSG_INIT_MENU = 0;
	private static final int MSG_READ_GUIDE = 1;
	private AboutContract.View mView;
	private Context mContext;

	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
			case MSG_INIT_MENU:
				initMenu();
				break;
			case MSG_READ_GUIDE:
				mView.showGuide();
				break;
		}
	}

	@Override
	protected boolean isViewActive() {
		// Delegates the base class's view-activity check to the attached view, so setView must
		// have run before this is asked.
		return mView.isActive();
	}

	@Override
	public boolean setView(Contract.View view) {
		boolean isValid;
		if (isValid = (view instanceof AboutContract.View)) {
			mView = (AboutContract.View) view;
		}
		return isValid;
	}

	@Override
	public void start() {
		loadInitialData();
		// initMenu reads mContext when the queued init message is handled, so this assignment has
		// to have happened by then.
		mContext = mView.getContext();
	}

	/**
	 * 加载app的版本信息
	 */
	private void loadInitialData() {
		Message.obtain(getUIHandler(), MSG_INIT_MENU).sendToTarget();
	}

	/**
	 * 进入帮助界面
	 */
	@Override
	public void enterGuide() {
		Message.obtain(getUIHandler(), MSG_READ_GUIDE).sendToTarget();
	}

	/**
	 * 获取app固件的版本
	 */
	public void initMenu() {
		String appDate = String.format("%s", BuildConfig.VERSION_CODE);
		// For a version name of 2.1 this gives v2.1.
		String appVersion = String.format("v%s", BuildConfig.VERSION_NAME);
		String firmwareVersion = String.format("%s", "1.2.040721");

		// A non-empty stored firmware version overrides the built-in default string.
		if (!TextUtils.isEmpty(SPreferences.getFWVersion(mContext))) {
			firmwareVersion = String.format("%s", SPreferences.getFWVersion(mContext));
		}
		mView.setAppVersion(String.format("%s", appVersion));
		mView.setFwVersion(firmwareVersion);
	}

}
