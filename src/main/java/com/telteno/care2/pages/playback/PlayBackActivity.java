/*
 * Hosts the playback screen: it holds the return, check-all, uncheck-all and delete buttons and an
 * in-layout delete dialog, while a fragment fills the container with the file grid. Button touches
 * swap the button images. On release, a touch posts a delayed message to a Handler that the
 * fragment supplies through setHandler, and the fragment does the work. The fragment also passes
 * its RecycleViewPresenter through setPresenter, which the presenter-based delete dialog needs.
 * Back with one back-stack entry opens the menu activity instead of popping.
 */
package com.telteno.care2.pages.playback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telteno.care2.R;
import com.telteno.care2.abstraction.BaseFragmentActivity;
import com.telteno.care2.constants.Page;
import com.telteno.care2.module.FileDataManager;
import com.telteno.care2.module.VoiceManager;
import com.telteno.care2.pages.menu.MenuActivity;
import com.telteno.care2.pages.playback.helpers.RecycleViewPresenter;
import com.telteno.care2.system.MyApplication;
import com.telteno.care2.utils.Debug;

public class PlayBackActivity extends BaseFragmentActivity implements View.OnTouchListener {

	private final String TAG = getClass().getSimpleName().toString();
	private Context mContext;
	
	private ImageButton mReturn;
	private ImageButton mSelected;
	private ImageButton mDeSelect;
	private ImageButton mDelete;
	private TextView mTitle; 
	
	/**
	 * Supplied by the fragment via setHandler; it must be set before any button release, since
	 * onTouch posts to it without a null check.
	 */
	private Handler mHandler;
	
	private LinearLayout mDelDialog;
	private TextView mDeleteBtn;
	private TextView mCancelBtn;
	/**
	 * Path captured when the dialog opens; the delete button reads it at click time, so a later
	 * open replaces it.
	 */
	private String mFilePath;

	/**
	 * Set by the fragment through setPresenter and handed to FileDataManager by the two-argument
	 * showDeleteDialog.
	 */
	private RecycleViewPresenter mRecyclePresenter;
	private FileDataManager mFileDataManagerHandler = MyApplication
			.getFileDataManagerHandler();
	
	/**
	 * Message codes shared with the fragment's handler, which switches on them in handleMessage.
	 */
	public final static int MSG_HIDE_EVENT      = 573000;
	public final static int MSG_CHECK_EVENT     = 573001;
	public final static int MSG_UNCHECK_EVENT   = 573002;
	public final static int MSG_RETURN_EVENT    = 573003;
	public final static int MSG_DELETE_EVENT    = 573004;
	

	/************************************************************** 
	 * Override Abstract methods                                  *
	 **************************************************************/
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playback);

		initViews();	
		setListeners();
		
		// Stored after the listeners are set; no touch can be delivered while onCreate is still
		// running, so onTouch's click sound finds it assigned.
		mContext = getApplicationContext();
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		// Passes 0 to the base class's setBrightness each time the activity starts.
		setBrightness(0f);
	}
	
	@Override
	protected Page onCreateFirstPage() {
		return Page.PLAYBACK;
	}

	@Override
	protected int getFragmentsContainerId() {
		return R.id.fragment_container;
	}
	
	@Override
	public void onBackPressed() {
	    final int count = getSupportFragmentManager().getBackStackEntryCount();
	    // With exactly one back-stack entry the menu activity is started and this one finished;
	    // with zero or several entries the default handling runs.
	    if (count == 1) {
	        Intent intent = new Intent(PlayBackActivity.this, MenuActivity.class);
			startActivity(intent);
			finish();
	    } else {
	        super.onBackPressed();
	    }
	}

	/************************************************************** 
	 * Layout Manipulation                                        *
	 **************************************************************/
	private void initViews() {
		mReturn = (ImageButton) findViewById(R.id.PlayBack_Return);
		mSelected = (ImageButton) findViewById(R.id.PlayBack_Selected);
		mDeSelect = (ImageButton) findViewById(R.id.PlayBack_DeSelect);
		mDelete = (ImageButton) findViewById(R.id.PlayBack_Delete);
		mTitle = (TextView) findViewById(R.id.PlayBack_Title);
		
		mDelDialog = (LinearLayout) findViewById(R.id.PlayBack_DelDialog);
		mDeleteBtn = (TextView) findViewById(R.id.PlayBack_DeleteBtn);
		mCancelBtn = (TextView) findViewById(R.id.PlayBack_CancelBtn);
	}
	
	private void setListeners() {
		mReturn.setOnTouchListener(this);
		mSelected.setOnTouchListener(this);
		mDeSelect.setOnTouchListener(this);
		mDelete.setOnTouchListener(this);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any press on the four buttons plays the click sound before the per-button handling
		// below.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			VoiceManager.clickVoice(mContext);
			break;
		case MotionEvent.ACTION_UP:
			break;
		}

		// Each button shows its pressed image on ACTION_DOWN and restores the normal one on
		// ACTION_UP; only ACTION_UP triggers an action, and MOVE and CANCEL change nothing.
		switch (v.getId()) {
		case R.id.PlayBack_DeSelect:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDeSelect.setImageResource(R.drawable.multi_deselect_down);
				break;
			case MotionEvent.ACTION_UP:
				mDeSelect.setImageResource(R.drawable.multi_deselect_normal);
				//add messageQueue
				Message mMsg = new Message();					
				mMsg.what = MSG_UNCHECK_EVENT;
				// Dropping a pending message with the same code first makes releases within the
				// 100 ms window collapse into one action; e.g. two releases 50 ms apart leave a
				// single MSG_UNCHECK_EVENT, delivered 100 ms after the second.
				mHandler.removeMessages(MSG_UNCHECK_EVENT);
				mHandler.sendMessageDelayed(mMsg, 100);
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_CANCEL:
				break;
			}
			break;
		case R.id.PlayBack_Delete:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDelete.setImageResource(R.drawable.delete_press);
				break;
			case MotionEvent.ACTION_UP:
				mDelete.setImageResource(R.drawable.delete_normal);
				//add messageQueue
				Message mMsg = new Message();					
				mMsg.what = MSG_DELETE_EVENT;
				mHandler.removeMessages(MSG_DELETE_EVENT);
				mHandler.sendMessageDelayed(mMsg, 100);
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_CANCEL:
				break;
			}
			break;
		case R.id.PlayBack_Return:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mReturn.setImageResource(R.drawable.return_press);
				break;
			case MotionEvent.ACTION_UP:
				mReturn.setImageResource(R.drawable.return_btn);
				//add messageQueue
				Message mMsg = new Message();					
				mMsg.what = MSG_RETURN_EVENT;
				mHandler.removeMessages(MSG_RETURN_EVENT);
				mHandler.sendMessageDelayed(mMsg, 100);
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_CANCEL:
				break;
			}
			break;
		case R.id.PlayBack_Selected:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mSelected.setImageResource(R.drawable.multi_select_down);
				break;
			case MotionEvent.ACTION_UP:
				mSelected.setImageResource(R.drawable.multi_select_normal);
				//add messageQueue
				Message mMsg = new Message();					
				mMsg.what = MSG_CHECK_EVENT;
				mHandler.removeMessages(MSG_CHECK_EVENT);
				mHandler.sendMessageDelayed(mMsg, 100);
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_CANCEL:
				break;
			}
			break;
		}

		// Returning true consumes every event, so the buttons' own click handling does not run and
		// this method is their only input path.
		return true;
	}


	
	/************************************************************** 
	 * Methods                                                    *
	 **************************************************************/
	@Override
	protected int setBrightness(float brightness){
		return super.setBrightness(brightness);
	}
	
	/**
	 * Toggles the check-all and uncheck-all buttons together and returns true only when both were
	 * invisible and are now shown; if just one was invisible, both end up hidden and false is
	 * returned.
	 */
	public boolean checkSelect(){
		boolean bVisible = false;
		if(mSelected.getVisibility() == View.INVISIBLE && mDeSelect.getVisibility() == View.INVISIBLE){			
			mSelected.setVisibility(View.VISIBLE);
			mDeSelect.setVisibility(View.VISIBLE);
			bVisible = true;
		}else{
			mSelected.setVisibility(View.INVISIBLE);
			mDeSelect.setVisibility(View.INVISIBLE);
		}
		return bVisible;
	}
	
	public void setHandler(Handler handler){
		mHandler = handler;
	}
	
	public void setPresenter(RecycleViewPresenter mPresenter){
		mRecyclePresenter = mPresenter;
	}
	
	/**
	 * Presenter-based variant: FileDataManager builds the dialog from mRecyclePresenter, which is
	 * null until the fragment calls setPresenter.
	 */
	public void showDeleteDialog(Context context, final FileDataManager.ActionListeners mListener) {
		mFileDataManagerHandler.showDeleteDialog(context, mRecyclePresenter, mListener);
	}
	
	/**
	 * Same dialog for a single file given by Url, with no presenter involved.
	 */
	public void showDeleteDialog(Context context, String Url, final FileDataManager.ActionListeners mListener) {
		mFileDataManagerHandler.showDeleteDialog(context, Url, mListener);
	}
	
	/**
	 * Works as a toggle: calling it while the overlay is visible only hides it and ignores
	 * filePath and mListener.
	 */
	public void showDeleteDialog(String filePath, final FileDataManager.ActionListeners mListener) {
		if(mDelDialog.getVisibility()==View.VISIBLE){
			mDelDialog.setVisibility(View.GONE);
		}else{
			Debug.d(TAG, "[DeletePath]"+filePath);
			mFilePath = filePath;
			// Brought to the front so the overlay sits above sibling views; tapping its background
			// closes it.
			mDelDialog.bringToFront();
			mDelDialog.setVisibility(View.VISIBLE);
			mDelDialog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeDeleteDialog();
				}
			});
			
			mDeleteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The file is removed only for a non-empty path, but afterConfirm runs either
					// way, so the listener can refresh even when nothing was deleted.
					if (!TextUtils.isEmpty(mFilePath)) {
						mFileDataManagerHandler.deleteSingleFile(mFilePath);
					}
					if (mListener != null) mListener.afterConfirm();
					closeDeleteDialog();
				}
			});
	
			mCancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeDeleteDialog();
				}
			});
		}
	}
	
	/**
	 * Hides the overlay only if visible; when already hidden nothing happens.
	 */
	public void closeDeleteDialog(){
		if(mDelDialog.getVisibility()==View.VISIBLE)mDelDialog.setVisibility(View.GONE);
	}
}
