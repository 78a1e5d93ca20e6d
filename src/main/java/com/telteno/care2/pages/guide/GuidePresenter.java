/*
 * Drives the guide view: setView accepts only a Guide view, and previous and next paging both ask
 * that view to set its content. It reports its view as always active to the base presenter.
 */
package com.telteno.care2.pages.guide;

import com.telteno.care2.abstraction.BasePresenter;
import com.telteno.care2.abstraction.Contract;

public class GuidePresenter extends BasePresenter implements GuideContract.Presenter {

	private GuideContract.View mView;

	@Override
	protected boolean isViewActive() {
		return true;
	}

	@Override
	public boolean setView(Contract.View view) {
		boolean isValid;
		if (isValid = (view instanceof GuideContract.View)) {
			mView = (GuideContract.View) view;
		}
		return isValid;
	}

	@Override
	public void start() {
	}

	@Override
	public void PrevPage() {
		// setView must have supplied a view before paging, since mView is used directly.
		mView.setContent();
	}

	@Override
	public void NextPage() {
		mView.setContent();
	}

	@Override
	public void dataLoad() {

	}
}
