/*
 * Pairs a guide view that sets title and content with a presenter that pages and loads data.
 */
package com.telteno.care2.pages.guide;

import com.telteno.care2.abstraction.Contract;

public interface GuideContract {

	interface Presenter extends Contract.Presenter {
		void PrevPage();

		void NextPage();

		void dataLoad();
	}

	interface View extends Contract.View {
		void setTitle();

		void setContent();
	}
}
