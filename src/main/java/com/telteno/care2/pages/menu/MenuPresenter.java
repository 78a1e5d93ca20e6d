/*
 * Presenter for the menu screen that accepts only a MenuContract.View. setView must succeed before
 * start or isViewActive, since both use mView; start only caches the view's context, and
 * MSG_DATA_LOADED is received without any action.
 */
package com.telteno.care2.pages.menu;

import android.content.Context;
import android.os.Message;

import com.telteno.care2.abstraction.BasePresenter;
import com.telteno.care2.abstraction.Contract;

public class MenuPresenter extends BasePresenter implements MenuContract.Presenter {
	private final String TAG = getClass().getSimpleName().toString();
	private Context mContext;
	private MenuContract.View mView;
	private static final int MSG_DATA_LOADED = 0;
	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
			case MSG_DATA_LOADED:
				break;	
		}		
	}
	
	@Override
	protected boolean isViewActive() {
		return mView.isActive();
	}

	@Override
	public boolean setView(Contract.View view) {
		boolean ok = true;
		if (view instanceof MenuContract.View)
			mView = (MenuContract.View) view;
		else
			ok = false;
		return ok;
	}

	@Override
	public void start() {
		mContext = mView.getContext();
		
	}

}
