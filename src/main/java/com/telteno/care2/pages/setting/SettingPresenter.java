/*
 * Supplies the settings screen's label values and carries out language and user changes. Work goes
 * through BasePresenter's UI handler: loadInitialData, the language dialog and the add-user dialog
 * each post a message, and onHandleMessage turns it into calls on the View. setView must succeed
 * before start, which posts the initial load and stores the context used by the Wi-Fi, date,
 * language and user reads and by the dialogs. Language and user choices are stored through
 * AppLanguage and UserAccountManager and then read back for display.
 */
package com.telteno.care2.pages.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.text.TextUtils;

import com.telteno.care2.R;
import com.telteno.care2.abstraction.BasePresenter;
import com.telteno.care2.abstraction.Contract;
import com.telteno.care2.module.AppLanguage;
import com.telteno.care2.module.FileDataManager;
import com.telteno.care2.module.PublicDialog;
import com.telteno.care2.module.UserAccountManager;
import com.telteno.care2.system.MyApplication;
import com.telteno.care2.utils.Debug;
import com.telteno.care2.utils.MyDateUtils;
import com.telteno.care2.utils.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingPresenter extends BasePresenter
    implements SettingContract.Presenter{

	private final String TAG = getClass().getSimpleName().toString();
	private final String DefWifiValue = "TELTENO Care";
	
	private Context mContext;
	private SettingContract.View mView;

	private static final int MSG_DATA_LOADED = 0;
	private static final int MSG_LANG_REFRESH = 1;
	private static final int MSG_USER_REFRESH = 2;
	
    private FileDataManager mFileDataManagerHandler;   // 文件管理句柄

    public SettingPresenter() {
        mFileDataManagerHandler = MyApplication.getFileDataManagerHandler();
    }
	
	@Override
	protected void onHandleMessage(Message msg) {
		// MSG_DATA_LOADED fills all four value labels; MSG_LANG_REFRESH also rebuilds the titles,
		// because they come from string resources that ChangeLocale has just switched.
		switch (msg.what){
		case MSG_DATA_LOADED:
			showWifiSelectResult();
			showDateSelectResult();
			showLangSelectResult();
			showUserSelectResult();
			break;
		case MSG_LANG_REFRESH:
			showLangSelectResult();
			RefreshMenuLanguage();
			break;
		case MSG_USER_REFRESH:
			showUserSelectResult();
			break;
		}
	}

	@Override
	protected boolean isViewActive() {
		return mView.isActive();
	}

	@Override
	public void start(){
		loadInitialData();
		// Assigned after loadInitialData posts its message; the show methods that read mContext
		// run when that message is handled.
		mContext = mView.getContext();
	}

	@Override
	public boolean setView(Contract.View view) {
		boolean isSuccess = false;
		if (view instanceof SettingContract.View){
			mView = (SettingContract.View) view;
			isSuccess = true;
		}
		return isSuccess;
	}

	@Override
	public void doLangSelect() {
		// The code list and the display-name list are indexed together by which, so both must hold
		// the same languages in the same order; choosing which = 1 stores and applies
		// langItems[1].
		final String[] langItems  = AppLanguage.getLangList(mContext);
		final String[] langItemsName  = AppLanguage.getLangNameList(mContext);
		PublicDialog.showSingleChoiceDialog(mContext, R.string.select_language, langItemsName, new DialogInterface.OnClickListener() {
	        @Override  
	        public void onClick(DialogInterface dialog, int which) {
					AppLanguage.setCurrentLang(mContext, langItems[which]);
					AppLanguage.ChangeLocale(mContext, langItems[which]);
					// Posted after the locale change so that the label and titles are re-read
					// under the new language.
					Message.obtain(getUIHandler(), MSG_LANG_REFRESH).sendToTarget();
					dialog.dismiss();
	        }  
	    });
	}

	@Override
	public void doAddUser() {
		UserAccountManager.showAddUserDialog(mContext, new UserAccountManager.ActionListeners() {
			@Override
			public void afterCancel() {
			}
			
			@Override
			public void afterConfirm() {
			}

			@Override
			public void afterConfirm(String username) {
				Debug.d(TAG,username);
				if (!TextUtils.isEmpty(username)){
					UserAccountManager.setCurrentUser(mContext, username);
					UserAccountManager.IsAddUserExist(mContext, username, true);
					// Must follow setCurrentUser, since createUserFolder names the folder after
					// the current user read back from UserAccountManager.
					createUserFolder();
					Message.obtain(getUIHandler(), MSG_USER_REFRESH).sendToTarget();
				}
			}
			
		});
	}

	@Override
	public void showWifiSelectResult() {
		// Off Wi-Fi the label shows DefWifiValue; on Wi-Fi an empty SSID leaves the previous label
		// in place.
		if (NetworkUtils.getConnectivityStatus(mContext) == NetworkUtils.TYPE_WIFI){
			 String currentSSID = NetworkUtils.getWifiConnectedSSID(mContext);
			 if (!TextUtils.isEmpty(currentSSID))
				 mView.setWifiValue(currentSSID);
		}else{
			mView.setWifiValue(DefWifiValue);
		}
	}

	@Override
	public void showDateSelectResult() {
		String currentTime = MyDateUtils.getTimeNowMinSlash();
		mView.setDateValue(currentTime);
	}

	public void showLangSelectResult(){
		String LangName = AppLanguage.getCurrentLangName(mContext);
		String[] langItems = AppLanguage.getLangList(mContext);
		String[] langItemsName  = AppLanguage.getLangNameList(mContext);

		Debug.d(TAG, String.format("[%s]", LangName));
		// With no stored language, the first list entry is persisted, applied and shown by its
		// display name.
		if (TextUtils.isEmpty(LangName)){
			AppLanguage.setCurrentLang(mContext, langItems[0]);
			AppLanguage.ChangeLocale(mContext, langItems[0]);
			mView.setLangValue(langItemsName[0]);
		}else{
			mView.setLangValue(LangName);
		}
	}
	
	public void showUserSelectResult(){
		String currentUser = UserAccountManager.getCurrentUser(mContext);
		if (!TextUtils.isEmpty(currentUser)){
			mView.setUserValue(currentUser);
		}else{
			// The empty string is ignored by setUserValue, so the label keeps its current text.
			mView.setUserValue("");
		}
	}
	
	private void loadInitialData(){
		// The thread loads nothing itself; it only posts MSG_DATA_LOADED, so the reads happen in
		// onHandleMessage.
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					Thread.sleep(0);
				} catch (InterruptedException e) {
				}
				Message.obtain(getUIHandler(), MSG_DATA_LOADED).sendToTarget();
			}
		}).start();
	}
	
	private void RefreshMenuLanguage(){
		// Resource ids are sent rather than resolved strings, so SettingFragment looks each title
		// up itself after ChangeLocale. A failed put is only logged, and the partial object is
		// still passed on.
		JSONObject obj = new JSONObject();
		try {
			obj.put(SettingFragment.WIFI_TITLE, R.string.wifi_pair);
			obj.put(SettingFragment.USER_TITLE, R.string.text_user);
			obj.put(SettingFragment.USER_ADD, R.string.text_new);
			obj.put(SettingFragment.LANG_TITLE, R.string.language);
			obj.put(SettingFragment.DATE_TITLE, R.string.clock);
			obj.put(SettingFragment.RESET_VALUE, R.string.reset);
			obj.put(SettingFragment.ABOUT_VALUE, R.string.about);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mView.setMenuLang(obj);
	}
	
	private void createUserFolder(){
		String path = UserAccountManager.getCurrentUser(mContext);
		mFileDataManagerHandler.createFolderByAccount(path);
	}
	
}
