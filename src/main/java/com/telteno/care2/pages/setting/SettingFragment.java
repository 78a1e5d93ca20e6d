/*
 * Draws the settings menu and turns touches on its entries into actions. onTouch plays a click
 * sound on each press and swaps between pressed and released backgrounds. On release it either
 * asks the interaction listener to switch pages, launches the system Wi-Fi or date settings for a
 * result, or calls the presenter. The presenter must be injected through setPresenter before
 * onActivityCreated starts it, and it later fills the labels through the set*Value and setMenuLang
 * callbacks. Returns from system settings and time-change messages from TimeChangeReceiver both
 * ask the presenter to re-read the Wi-Fi or date state.
 */
package com.telteno.care2.pages.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.telteno.care2.constants.Page;
import com.telteno.care2.module.VoiceManager;
import com.telteno.care2.system.TimeChangeReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends BaseFragment<OnFragmentInteractionListener.Base>
													implements SettingContract.View, View.OnTouchListener{
	private final String TAG = getClass().getSimpleName().toString();
	
	public static SettingFragment newInstance() {
		return new SettingFragment();
	}
	
	/**
	 * Keys of the JSON object built by SettingPresenter.RefreshMenuLanguage; each maps to a string
	 * resource id that setMenuLang applies to the matching title view.
	 */
	public static final String WIFI_TITLE 		= "com.telteno.care2.pages.setting.SettingFragment.WIFI_TITLE";
	public static final String USER_TITLE 		= "com.telteno.care2.pages.setting.SettingFragment.USER_TITLE";
	public static final String USER_ADD			= "com.telteno.care2.pages.setting.SettingFragment.USER_ADD";
	public static final String LANG_TITLE 		= "com.telteno.care2.pages.setting.SettingFragment.LANG_TITLE";
	public static final String DATE_TITLE 		= "com.telteno.care2.pages.setting.SettingFragment.DATE_TITLE";
	public static final String RESET_VALUE 		= "com.telteno.care2.pages.setting.SettingFragment.RESET_VALUE";
	public static final String ABOUT_VALUE 		= "com.telteno.care2.pages.setting.SettingFragment.ABOUT_VALUE";
	
	public static final String 
                            EXTRA_RESULT 		= "com.telteno.care2.pages.setting.SettingFragment.EXTRA_RESULT";
	
	private SettingContract.Presenter mPresenter;
	
	/**
	 * Request codes for the two system settings screens; onActivityResult routes on them to the
	 * matching presenter refresh.
	 */
	private static final int PICK_WIFI_REQUEST = 1;
	private static final int PICK_DATE_REQUEST = 2;
	
    // Receives time change notifications from TimeChangeReceiver
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {                
            // Only the time update triggers a date refresh; any other code is ignored.
            switch (msg.what){
            case TimeChangeReceiver.MSG_UPDATE_TIME_EVENT:
            	mPresenter.showDateSelectResult();
            	break;
            }
        }  
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// resultCode and data are ignored: the presenter re-reads the live Wi-Fi or clock state,
    	// so the label refreshes whether the user changed something or backed out.
    	switch (requestCode){
	    	case PICK_WIFI_REQUEST:
	    		mPresenter.showWifiSelectResult();
				break;
			case PICK_DATE_REQUEST:
				mPresenter.showDateSelectResult();
				break;
    	}
    }

    private Context mContext;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_setting, container, false);
        // Kept for the click sound, the TimeChangeReceiver registration and the SettingActivity
        // cast in returnLastPage.
        mContext = container.getContext();
        // initViews must run before setListeners, because setListeners attaches this fragment as
        // touch listener to the views that initViews looks up.
        initViews(layout);
        setListeners();

        return layout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs setPresenter to have succeeded before this point; the presenter's start reads this
        // view's getContext, which Fragment provides once it is attached.
        mPresenter.start();
    }

    @Override 
    public void onAttach(Context context) {   
        super.onAttach(context);
    }
    
    @Override
    public void onStart() {
		super.onStart();
		// Hands mHandler to TimeChangeReceiver on every start so that its time-update messages
		// reach handleMessage above.
		TimeChangeReceiver.setHandler(mHandler, mContext);
    }
    
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ties the presenter's lifetime to this fragment by destroying it here.
		mPresenter.destroy();
	}
	
	private TextView mWifiTitle;
	private TextView mWifiValue;
	private TextView mUserTitle;
	private TextView mUserValue;
	private TextView mUserAdd;
	private TextView mLangTitle;
	private TextView mLangValue;
	private TextView mDateTitle;
	private TextView mDateValue;
	private TextView mResetValue;
	private TextView mAboutValue;
	private ImageButton mReturn;
	private void initViews(View view){
		mWifiTitle = (TextView) view.findViewById(R.id.MenuSetting_WifiTitle);
		mWifiValue = (TextView) view.findViewById(R.id.MenuSetting_WifiValue);
		mUserTitle = (TextView) view.findViewById(R.id.MenuSetting_UserTitle);
		mUserValue = (TextView) view.findViewById(R.id.MenuSetting_UserValue);
		mUserAdd = (TextView) view.findViewById(R.id.MenuSetting_UserAdd);
		mLangTitle = (TextView) view.findViewById(R.id.MenuSetting_LangTitle);
		mLangValue = (TextView) view.findViewById(R.id.MenuSetting_LangValue);
		mDateTitle = (TextView) view.findViewById(R.id.MenuSetting_DateTitle);
		mDateValue = (TextView) view.findViewById(R.id.MenuSetting_DateValue);
		mResetValue = (TextView) view.findViewById(R.id.MenuSetting_ResetValue);
		mAboutValue = (TextView) view.findViewById(R.id.MenuSetting_AboutValue);
		mReturn 	  = (ImageButton) view.findViewById(R.id.MenuSetting_Return);
	}

	private void setListeners(){
		mWifiValue.setOnTouchListener(this);
		mUserValue.setOnTouchListener(this);
		mUserAdd.setOnTouchListener(this);
		mLangValue.setOnTouchListener(this);
		mDateValue.setOnTouchListener(this);
		mResetValue.setOnTouchListener(this);
		mAboutValue.setOnTouchListener(this);
		mReturn.setOnTouchListener(this);
	}

	@Override
	public boolean setPresenter(Contract.Presenter presenter) {
		boolean isSuccess = false;
		if (presenter instanceof SettingContract.Presenter){
			mPresenter = (SettingContract.Presenter) presenter;
			isSuccess  = true;
		}
		return isSuccess;
	}

	@Override
	public void setMenuLang(JSONObject obj) {
		try {
			mWifiTitle.setText(obj.getInt(WIFI_TITLE));
			mUserTitle.setText(obj.getInt(USER_TITLE));
			mUserAdd.setText(obj.getInt(USER_ADD));
			mLangTitle.setText(obj.getInt(LANG_TITLE));
			mDateTitle.setText(obj.getInt(DATE_TITLE));
			mResetValue.setText(obj.getInt(RESET_VALUE));
			mAboutValue.setText(obj.getInt(ABOUT_VALUE));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setUserValue(String result) {
		if (!TextUtils.isEmpty(result)){
			mUserValue.setText(result);
		}
	}

	@Override
	public void setWifiValue(String result) {
		if (!TextUtils.isEmpty(result)){
			mWifiValue.setText(result);
		}
	}

	@Override
	public void setLangValue(String result) {
		if (!TextUtils.isEmpty(result)){
			mLangValue.setText(result);
		}
	}

	@Override
	public void setDateValue(String result) {
		if (!TextUtils.isEmpty(result)){
			mDateValue.setText(result);
		}
	}
	
	/**
	 * Goes through SettingActivity.onBackPressed so that return on the first page opens the menu;
	 * mContext must be that activity or the cast throws ClassCastException.
	 */
	private void returnLastPage(){
		((SettingActivity)mContext).onBackPressed();
	}
	
	private void showUserSelect(){
		// Navigation goes through the interaction listener from BaseFragment; this fragment never
		// touches the fragment manager itself.
		Page page = Page.USERS;
		Bundle b = new Bundle();
		getInteractionListener().switchFragment(page,true);
	}
	
	private void showWifiSelect(){
		// Opens the system Wi-Fi settings screen; its return arrives in onActivityResult with
		// PICK_WIFI_REQUEST, which refreshes the SSID label.
		Intent i = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS );
		startActivityForResult(i, PICK_WIFI_REQUEST);
	}
	
	private void showDatePicker(){
        // System date settings; coming back arrives with PICK_DATE_REQUEST and triggers a date
        // refresh.
        Intent i = new Intent(android.provider.Settings.ACTION_DATE_SETTINGS);
		startActivityForResult(i, PICK_DATE_REQUEST);
	}
	
	private void showReset(){
		Page page = Page.RESET;
		Bundle b = new Bundle();
		getInteractionListener().switchFragment(page,true);
	}

	private void showAbout(){
		Page page = Page.ABOUT;
		Bundle b = new Bundle();
		getInteractionListener().switchFragment(page,true);
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		switch (e.getAction()){
			// The click sound plays on press for any registered view, before the per-view switch
			// runs.
			case MotionEvent.ACTION_DOWN:
				VoiceManager.clickVoice(mContext);
				break;
		}
		// Every entry follows the same pattern: ACTION_DOWN shows the yellow pressed background,
		// ACTION_UP restores the grey one and then runs the entry's action, and other actions such
		// as MOVE or CANCEL change nothing.
		switch (v.getId()){
		case R.id.MenuSetting_WifiValue:
			switch (e.getAction()){
				case MotionEvent.ACTION_DOWN:
					mWifiValue.setBackgroundResource(R.drawable.icon_style_down_yellow);
					break;
				case MotionEvent.ACTION_UP:
					mWifiValue.setBackgroundResource(R.drawable.icon_style_up_grey);
					showWifiSelect();
					break;
			}
			break;
		
		case R.id.MenuSetting_UserValue:
			switch (e.getAction()){
				case MotionEvent.ACTION_DOWN:
					mUserValue.setBackgroundResource(R.drawable.icon_style_down_yellow);
					break;
				case MotionEvent.ACTION_UP:
					mUserValue.setBackgroundResource(R.drawable.icon_style_up_grey);
					showUserSelect();
					break;
			}
			break;
		case R.id.MenuSetting_UserAdd:
			switch (e.getAction()){
				case MotionEvent.ACTION_DOWN:
					mUserAdd.setBackgroundResource(R.drawable.icon_style_down_yellow);
					break;
				case MotionEvent.ACTION_UP:
					mUserAdd.setBackgroundResource(R.drawable.icon_style_up_grey);
					// Adding a user and choosing a language show dialogs and store state, so they
					// go to the presenter; the other entries navigate directly.
					mPresenter.doAddUser();
					break;
			}
			break;
		case R.id.MenuSetting_LangValue:
			switch (e.getAction()){
				case MotionEvent.ACTION_DOWN:
					mLangValue.setBackgroundResource(R.drawable.icon_style_down_yellow);
					break;
				case MotionEvent.ACTION_UP:
					mLangValue.setBackgroundResource(R.drawable.icon_style_up_grey);
					mPresenter.doLangSelect();
					break;
			}
			break;
		case R.id.MenuSetting_ResetValue:
			switch (e.getAction()){
				case MotionEvent.ACTION_DOWN:
					mResetValue.setBackgroundResource(R.drawable.icon_style_down_yellow);
					break;
				case MotionEvent.ACTION_UP:
					mResetValue.setBackgroundResource(R.drawable.icon_style_up_grey);
					showReset();
					break;
			}
			break;
		case R.id.MenuSetting_DateValue:
			switch (e.getAction()){
				case MotionEvent.ACTION_DOWN:
					mDateValue.setBackgroundResource(R.drawable.icon_style_down_yellow);
					break;
				case MotionEvent.ACTION_UP:
					mDateValue.setBackgroundResource(R.drawable.icon_style_up_grey);
					showDatePicker();
					break;
			}
			break;
		case R.id.MenuSetting_AboutValue:
			switch (e.getAction()){
				case MotionEvent.ACTION_DOWN:
					mAboutValue.setBackgroundResource(R.drawable.icon_style_down_yellow);
					break;
				case MotionEvent.ACTION_UP:
					mAboutValue.setBackgroundResource(R.drawable.icon_style_up_grey);
					showAbout();
					break;
			}
			break;
		case R.id.MenuSetting_Return:
			switch (e.getAction()){
				case MotionEvent.ACTION_DOWN:
					// The return button swaps its image rather than its background.
					mReturn.setImageResource(R.drawable.return_press);
					break;
				case MotionEvent.ACTION_UP:
					mReturn.setImageResource(R.drawable.return_btn);
					returnLastPage();
					break;
			}
			break;
		}
		return true;
	}
}
