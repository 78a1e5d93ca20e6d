/*
 * Shows the About screen: inflates its layout, finds two version labels and two image buttons, and
 * hands all screen logic to an About presenter injected through setPresenter. The presenter is
 * started once the host activity is created and destroyed with the fragment, and it pushes version
 * strings back through setAppVersion and setFwVersion. Both buttons share one touch handler that
 * plays a click sound, swaps pressed and normal images, and on release either asks the presenter
 * to open the guide or pops the fragment back stack. showGuide then launches GuideActivity.
 */
package com.telteno.care2.pages.about;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telteno.care2.R;
import com.telteno.care2.abstraction.BaseFragment;
import com.telteno.care2.abstraction.Contract;
import com.telteno.care2.abstraction.OnFragmentInteractionListener;
import com.telteno.care2.module.VoiceManager;
import com.telteno.care2.pages.guide.GuideActivity;

public class AboutFragment extends BaseFragment<OnFragmentInteractionListener.Base> implements
        AboutContract.View ,View.OnTouchListener{

	public static final String EXTRA_RESULT = "com.telteno.care2.pages.about.AboutFragment.EXTRA_RESULT";
	private TextView mAppVersionValue;
	private AboutContract.Presenter mPresenter;
	private TextView mFwVersionValue;
	private ImageButton mQuickGuide;
	private ImageButton mUserGuideReturn;
	/**
	 * Context of the container the layout was inflated into; used for the click sound and for the
	 * guide Intent.
	 */
	private Context mContext;

	public AboutFragment() {
	}

	public static AboutFragment newInstance() {
		AboutFragment fragment = new AboutFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_about, container, false);
		mContext = container.getContext();
		initViews(layout);
		setListeners();
		return layout;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Requires setPresenter to have supplied an About presenter first, since start is called
		// on it directly. Starting here, after onCreateView, means the labels already exist when
		// the presenter sets version text.
		mPresenter.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the presenter together with the fragment; the same setPresenter precondition
		// holds.
		mPresenter.destroy();
	}

	private void initViews(View layout) {
		mUserGuideReturn = (ImageButton) layout.findViewById(R.id.About_UserGuideReturn);
		mQuickGuide = (ImageButton) layout.findViewById(R.id.About_QuickGuide);
		mAppVersionValue = (TextView) layout.findViewById(R.id.About_AppVersionValue);
		mFwVersionValue = (TextView) layout.findViewById(R.id.About_FwVersionValue);
	}

	private void setListeners() {
		mUserGuideReturn.setOnTouchListener(this);
		mQuickGuide.setOnTouchListener(this);
	}


	@Override
	public boolean setPresenter(Contract.Presenter presenter) {
		// Accepts only an About presenter; any other type returns false and leaves the current
		// presenter unchanged.
		boolean isValid;
		if (isValid = (presenter instanceof AboutContract.Presenter)) {
			mPresenter = (AboutContract.Presenter) presenter;
		}
		return isValid;
	}

	/**
	 * 显示帮助界面
	 */
	@Override
	public void showGuide() {
		Intent intent = new Intent(mContext, GuideActivity.class);
		startActivity(intent);
	}

	/**
	 * 设置app版本显示
	 *
	 * @param data
	 */
	@Override
	public void setAppVersion(String data) {
		// Null or empty data leaves the label's current text as it is.
		if (!TextUtils.isEmpty(data)) {
			mAppVersionValue.setText(data);
		}
	}

	/**
	 * 设置Fw版本显示
	 *
	 * @param data
	 */
	@Override
	public void setFwVersion(String data) {
		// Same rule as the app version: null or empty keeps the current text.
		if (!TextUtils.isEmpty(data)) {
			mFwVersionValue.setText(data);
		}
	}

	/**
	 * 返回上一界面
	 */
	public void returnLastPage() {
		// Popping an empty back stack does nothing, so this is harmless when there is no earlier
		// entry.
		getFragmentManager().popBackStack();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any press on either button plays the click sound before the per-button handling below.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				VoiceManager.clickVoice(mContext);
				break;
			case MotionEvent.ACTION_UP:
				break;
		}

		// Each button shows its pressed image on ACTION_DOWN and restores its normal image on
		// ACTION_UP, and only ACTION_UP performs the action, so a tap runs the action once, on
		// release.
		switch (v.getId()) {
			case R.id.About_QuickGuide:
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						mQuickGuide.setImageResource(R.drawable.btn_guide_down);
						break;
					case MotionEvent.ACTION_UP:
						mQuickGuide.setImageResource(R.drawable.btn_guide_normal);
						mPresenter.enterGuide();
						break;
				}
				break;
			case R.id.About_UserGuideReturn:
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						mUserGuideReturn.setImageResource(R.drawable.return_press);
						break;
					case MotionEvent.ACTION_UP:
						mUserGuideReturn.setImageResource(R.drawable.return_btn);
						returnLastPage();
						break;
				}
				break;
		}
		// Consuming every event keeps the gesture stream coming to this listener, which is needed
		// to receive the ACTION_UP that triggers the action.
		return true;
	}
}
