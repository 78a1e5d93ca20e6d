/*
 * Shows the current user's files in a five-column grid and turns the activity's button messages
 * into grid actions. onCreateView builds a RecycleViewPresenter whose callbacks open the video or
 * image page or refresh the adapter. onActivityCreated starts the PlayBackPresenter, which later
 * calls setFileSet. onStart gives the activity this fragment's Handler and grid presenter. The
 * fragment must be hosted by PlayBackActivity, since it casts its context to that class.
 */
package com.telteno.care2.pages.playback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telteno.care2.R;
import com.telteno.care2.abstraction.BaseFragment;
import com.telteno.care2.abstraction.Contract;
import com.telteno.care2.abstraction.OnFragmentInteractionListener;
import com.telteno.care2.constants.Page;
import com.telteno.care2.module.FileDataManager;
import com.telteno.care2.pages.image.ImageFragment;
import com.telteno.care2.pages.playback.helpers.RecycleViewAdapter;
import com.telteno.care2.pages.playback.helpers.RecycleViewPresenter;
import com.telteno.care2.pages.video.VideoFragment;

import java.util.ArrayList;

public class PlayBackFragment extends BaseFragment<OnFragmentInteractionListener.Base> implements PlayBackContract.View{


	private final String TAG = getClass().getSimpleName().toString();
	private Context mContext;
	private RecyclerView mRecyclerView;
	
	private PlayBackContract.Presenter mPresenter;
	private RecycleViewPresenter mRecyclePresenter;
	
	public static final String EXTRA_RESULT = "com.telteno.care2.pages.playback.PlayBackFragment.EXTRA_RESULT";
	
	/**
	 * Receives the codes PlayBackActivity posts on button release; the no-argument constructor
	 * binds it to the looper of the thread that creates the fragment.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			boolean isSelected;
			switch (msg.what){
			// Accepted but does nothing.
			case PlayBackActivity.MSG_HIDE_EVENT:
				break;
			case PlayBackActivity.MSG_CHECK_EVENT:
				mRecyclePresenter.showAllChecked();
				break;
			case PlayBackActivity.MSG_UNCHECK_EVENT:
				mRecyclePresenter.showAllUnCheck();
				break;
			case PlayBackActivity.MSG_RETURN_EVENT:
				returnLastPage();
				break;	
			case PlayBackActivity.MSG_DELETE_EVENT:
				// Nothing checked: toggle the select buttons instead of deleting
				if(mRecyclePresenter.getItemDataChecked().size() == 0){
					// checkSelect returns true when the select buttons have just been shown, so
					// every item starts unchecked; when they are hidden again the check status is
					// hidden too.
					isSelected = ((PlayBackActivity) mContext).checkSelect();
					if(isSelected){
						mRecyclePresenter.showAllUnCheck();
					}else{
						mRecyclePresenter.hideCheckStatus();
					}
				}else{
					// With at least one item checked, the presenter-based dialog opens.
					showDeleteDialog();
				}
				break;
			}
		}
	};
	
	private RecycleViewAdapter mRecycleAdapter = null;
	/**
	 * Columns of the grid: e.g. 12 files fill rows of 5, 5 and 2.
	 */
	private int SPAN_COUNT = 5;
	
	/************************************************************** 
	 * Override Abstract methods                                  *
	 **************************************************************/
	
	public static PlayBackFragment newInstance() {
        return new PlayBackFragment();
    }

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		/* Inflate the layout for this fragment */
		View layout = inflater.inflate(R.layout.fragment_playback, container,false);
		// The container's context is used as the host activity and later cast to PlayBackActivity,
		// which needs a non-null container.
		mContext = container.getContext();
		
		initViews(layout);
		setListeners();
		initRecycleView(layout);
		
		return layout;
	}

	@Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mPresenter must have been set through setPresenter beforehand; start reads this view's
        // context and queues the first load.
        mPresenter.start();
    }
	
	@Override
	public void onStart(){
		// After the base call, the activity receives this fragment's Handler and grid presenter on
		// every start, so button presses and the presenter-based delete dialog reach this
		// instance.
		super.onStart();
		((PlayBackActivity) mContext).setHandler(mHandler);
		((PlayBackActivity) mContext).setPresenter(mRecyclePresenter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mPresenter.destroy();
	}

	
	/************************************************************** 
	 * Layout Manipulation                                        *
	 **************************************************************/
	private void initViews(View layout) {
		
	}

	private void setListeners() {
		
	}

	@Override
	public boolean setPresenter(Contract.Presenter presenter) {
		// Only a PlayBackContract.Presenter is accepted; any other is rejected with false and
		// mPresenter stays unchanged.
		if (presenter instanceof PlayBackContract.Presenter) {
			mPresenter = (PlayBackContract.Presenter) presenter;
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void setFileSet(ArrayList<RecycleViewAdapter.Helper> mDataSet) {		
		// The same list goes both to the grid presenter, which answers getItemDataChecked, and to
		// the adapter that draws it.
		mRecyclePresenter.setItemDataSet(mDataSet);
		mRecycleAdapter.setItemDataSet(mDataSet);
	}
	
	/**
	 * Goes through the activity's back handling, so with a single back-stack entry this opens the
	 * menu rather than popping.
	 */
	public void returnLastPage(){
		((PlayBackActivity) mContext).onBackPressed();
	}

	/************************************************************** 
	 * Methods                                                    *
	 **************************************************************/

	private void initRecycleView(View layout) {
		// The callbacks below dereference mRecycleAdapter, which is assigned only further down, so
		// the presenter must not call them before this method finishes.
		mRecyclePresenter = new RecycleViewPresenter(
				new RecycleViewAdapter.Adapter_PresenterListener() {
					@Override
					public void showVideoContent(String url) {
						// The file URL travels in the page's data Bundle under the target
						// fragment's EXTRA_RESULT key.
						Page page = Page.VIDEO;
						Bundle data = new Bundle();
						data.putString(VideoFragment.EXTRA_RESULT, url);
						page.setData(data);
						getInteractionListener().switchFragment(page, true);	
					}

					@Override
					public void showImageContent(String url) {
						Page page = Page.IMAGE;
						Bundle data = new Bundle();
						data.putString(ImageFragment.EXTRA_RESULT, url);
						page.setData(data);
						getInteractionListener().switchFragment(page, true);	
					}

					@Override
					public void refreshAdapter(ArrayList<RecycleViewAdapter.Helper> mDataSet) {
						mRecycleAdapter.setItemDataSet(mDataSet);
					}
					
					@Override
					public void refreshAdapter(ArrayList<RecycleViewAdapter.Helper> mDataSet, int position) {
						mRecycleAdapter.setItemDataSet(mDataSet, position);	
					}	
				});

		mRecyclerView = (RecyclerView) layout.findViewById(R.id.PlayBack_FileRecycleView);
		mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, SPAN_COUNT));
		mRecycleAdapter = new RecycleViewAdapter(mContext, mRecyclePresenter);
		mRecyclerView.setAdapter(mRecycleAdapter);
		
	}
	
	/**
	 * On confirm the presenter reloads the files so the grid reflects the deletion; cancelling
	 * changes nothing.
	 */
	public void showDeleteDialog(){
		((PlayBackActivity) mContext).showDeleteDialog(mContext, new FileDataManager.ActionListeners() {
	    	@Override
	    	public void afterConfirm() {
	    		mPresenter.doLoadFiles();
	    	}
	    	@Override
	    	public void afterCancel() {
	    		
	    	}
	    });
	}
		
}
