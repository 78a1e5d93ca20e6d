/*
 * Hosts a guide screen with previous, next and return buttons, a title, a page label and an image.
 * Views are found in onCreateView; the previous and next buttons only show a short Snackbar, while
 * return pops the fragment back stack. Once the activity exists, a string argument, if present, is
 * written into the title. A Guide presenter injected through setPresenter is used only to be
 * destroyed with the fragment.
 */
package com.telteno.care2.pages.guide;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.telteno.care2.R;
import com.telteno.care2.abstraction.BaseFragment;
import com.telteno.care2.abstraction.Contract;
import com.telteno.care2.abstraction.OnFragmentInteractionListener;

public class GuideFragment extends BaseFragment<OnFragmentInteractionListener.Base> implements
        GuideContract.View {

	public static final String EXTRA_RESULT = "com.telteno.care2.pages.guide.GuideFragment.EXTRA_RESULT";
	private Context mContext;
	private ImageButton mNextPage;
	private GuideContract.Presenter mPresenter;
	private ImageButton mPrevPage;
	private ImageButton mReturn;
	private ImageView mContent;
	private TextView mPageIndex;
	private TextView mTitle;

	public GuideFragment() {
	}

	public static GuideFragment newInstance() {
		GuideFragment fragment = new GuideFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_guide, container, false);
		initViews(layout);
		setListeners();

		return layout;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Requires an arguments bundle on this fragment, since getArguments() is dereferenced
		// directly. A missing or empty EXTRA_RESULT keeps the layout's title; a value of abc gives
		// Test: abc !
		String result = getArguments().getString(EXTRA_RESULT);
		if (!TextUtils.isEmpty(result)) {
			mTitle.setText(String.format("Test: %s !", result));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Requires setPresenter to have supplied a Guide presenter, as destroy is called on it
		// without a check.
		mPresenter.destroy();
	}

	private void initViews(View layout) {
		mPrevPage = (ImageButton) layout.findViewById(R.id.Guide_PrevPage);
		mNextPage = (ImageButton) layout.findViewById(R.id.Guide_NextPage);
		mReturn = (ImageButton) layout.findViewById(R.id.Guide_Return);
		mTitle = (TextView) layout.findViewById(R.id.Guide_Title);
		mPageIndex = (TextView) layout.findViewById(R.id.Guide_PageIndex);
		mContent = (ImageView) layout.findViewById(R.id.Guide_Content);
	}

	@Override
	public boolean setPresenter(Contract.Presenter presenter) {
		boolean isValid;
		// Only a Guide presenter is accepted; other types return false and leave the current one
		// unchanged.
		if (isValid = (presenter instanceof GuideContract.Presenter)) {
			mPresenter = (GuideContract.Presenter) presenter;
		}
		return isValid;
	}

	@Override
	public void setTitle() {

	}

	@Override
	public void setContent() {

	}

	private void setListeners() {
		mPrevPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Shows a short message anchored on the tapped button; the presenter's paging
				// methods are not called.
				Snackbar.make(v, "Previous Page", Snackbar.LENGTH_SHORT).show();
			}
		});

		mNextPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Snackbar.make(v, "Next Page", Snackbar.LENGTH_SHORT).show();
			}
		});

		mReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				returnLastPage();
			}
		});
	}

	private void returnLastPage() {
		getFragmentManager().popBackStack();
	}
}
