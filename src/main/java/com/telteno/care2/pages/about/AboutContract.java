/*
 * Pairs the About screen's view, which shows app and firmware versions and opens the guide, with a
 * presenter that requests the guide.
 */
package com.telteno.care2.pages.about;

import android.content.Context;

import com.telteno.care2.abstraction.Contract;

public interface AboutContract {

	interface Presenter extends Contract.Presenter {
		void enterGuide();
	}

	interface View extends Contract.View {
		Context getContext();

		void showGuide();

		void setAppVersion(String data);

		void setFwVersion(String data);
	}
}
