/*
 * Runs the main menu screen: it names Page.USBCAMERA as its first page, shows the date, time,
 * user, battery and brightness, and turns button presses into commands. Record, snapshot and
 * connectivity events go as delayed messages to the handler given to setHandler. Light, record and
 * status requests go to the device over a MyUDPSocket, and its replies come back on mUDPHandler.
 * onCreate must build mUDPHandler before onStart opens the socket; onStart recreates the handlers
 * and socket and starts a 1.5 s status poll, and onStop stops both. Button enabled states depend
 * on three shared inputs: lock-button visibility, mIsRecording and mIsOnline.
 */
package com.telteno.care2.pages.menu;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.QuariNor.socket.MyUDPSocket;
import com.telteno.care2.R;
import com.telteno.care2.abstraction.BaseFragmentActivity;
import com.telteno.care2.constants.Page;
import com.telteno.care2.constants.SPreferences;
import com.telteno.care2.module.UserAccountManager;
import com.telteno.care2.module.VoiceManager;
import com.telteno.care2.pages.playback.PlayBackActivity;
import com.telteno.care2.pages.setting.SettingActivity;
import com.telteno.care2.system.NetworkChangeReceiver;
import com.telteno.care2.system.TimeChangeReceiver;
import com.telteno.care2.utils.Debug;
import com.telteno.care2.utils.MyDateUtils;
import com.serenegiant.usb.CameraDialog;
import com.serenegiant.usb.USBMonitor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CameraDialogParent is satisfied by returning the USBMonitor stored through setUSBMoniton; the
 * dialog result is ignored.
 */
public class MenuActivity extends BaseFragmentActivity implements View.OnTouchListener, CameraDialog.CameraDialogParent,View.OnClickListener{

	/**
	 * These codes are the message kinds sent to mFragmentHandler; each value is distinct so
	 * removeMessages can cancel one kind without touching the others.
	 */
	public final static int MSG_START_CAPTURE__EVENT = 571000;//開始錄影
	public final static int MSG_STOP_CAPTURE__EVENT = 571001;//停止錄影
	public final static int MSG_LIGHTUP_EVENT = 571002;//燈光加
	public final static int MSG_LIGHTDOWN_EVENT = 571003;//燈光減
	public final static int MSG_SNAPSHOT_EVENT = 571004;//拍照
	public final static int MSG_RTSP_ENTER_EVENT = 571006;//網路連線
	public final static int MSG_RTSP_LEAVE_EVENT = 571005;//取消網路

	private static final int SETTING_LANG_REQUEST = 1;
	private static final int PLAY_RETURN_REQUEST = 2;

	private TextView mDate, mTime, mTitle, mUserName,mBrightness;
	private ImageButton mSetting, mRecord, mPlay, mLightUp, mLightDown, munLock, mLock,mSnapshot,mSnapshot_On;
	private ImageView mBattery;

	private Context mContext;
	/**
	 * mFragmentHandler stays null until setHandler is called, which is why every send to it is
	 * guarded; mUDPHandler is built once in initUDPHandler and passed to each new MyUDPSocket.
	 */
	private Handler mFragmentHandler,mUDPHandler;
	/**
	 * Both are recreated in every onStart; mRecHandler drives the record-icon blink, and
	 * mServiceHandler is passed to the time and network receivers.
	 */
	private UIHandler mServiceHandler,mRecHandler;

	//  提供給 CameraDialog.CameraDialogParent使用，我們只接收不提供
	private USBMonitor mUSBMonitor;
	/**
	 * A new socket replaces this one on every onStart, and onStop stops it.
	 */
	private MyUDPSocket myUDPSocket;
	
	private final String TAG = getClass().getSimpleName().toString();
	private final int MSG_DEVICE_INFORMATION = 371001;
	/**
	 * Flipped by each record click, and forced to false on network disconnect and on low memory.
	 */
	private boolean mIsRecording = false;
	private int mBrightnessVal;
	/**
	 * Flipped by each RecRunnable tick to choose which record icon comes next.
	 */
	private boolean IsIconRecNormal = false;
	/**
	 * Set by DeviceOnline and DeviceOffline, so unlocking enables record and snapshot only while a
	 * camera or the device is connected.
	 */
	private boolean mIsOnline = false;

	/**
	 * Handles the receivers' events: network up and down are forwarded to the fragment and change
	 * mIsOnline, and each time tick refreshes the clock and checks memory.
	 */
	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
			case NetworkChangeReceiver.MSG_NETWORK_CONNECT_EVENT://網路連線
				Debug.i(TAG,"MenuActivity MSG_NETWORK_CONNECT_EVENT");
				if (mFragmentHandler != null) {
					Message mMsg = new Message();
					mMsg.what = MSG_RTSP_ENTER_EVENT;
					// Removing any pending message first collapses repeated events within 500 ms
					// into one delivery; for example, two connect events 200 ms apart cause only
					// one MSG_RTSP_ENTER_EVENT.
					mFragmentHandler.removeMessages(MSG_RTSP_ENTER_EVENT);
					mFragmentHandler.sendMessageDelayed(mMsg, 500);
				}
				DeviceOnline();
				break;
			case NetworkChangeReceiver.MSG_NETWORK_DISCONNECT_EVENT://網路切斷
				Debug.i(TAG,"MenuActivity MSG_NETWORK_DISCONNECT_EVENT");
				// Recording is cleared before the leave message so the buttons leave the recording
				// state; recBtnEvent makes no change while the menu is locked.
				mIsRecording = false;
				recBtnEvent(mIsRecording);
				if (mFragmentHandler != null) {
					Message mMsg = new Message();
					mMsg.what = MSG_RTSP_LEAVE_EVENT;
					mFragmentHandler.removeMessages(MSG_RTSP_LEAVE_EVENT);
					mFragmentHandler.sendMessageDelayed(mMsg, 500);
				}
				DeviceOffline();
				break;
			case TimeChangeReceiver.MSG_UPDATE_TIME_EVENT://時間更新
				updateDateTime();
				runFreeMemory();
				break;
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * initViews must run before setListeners, which uses the views it finds, and initUDPHandler
	 * must run before onStart, where IsUDPConnect passes mUDPHandler to the socket.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		mContext = getApplicationContext();
		initViews();
		setListeners();
		initUDPHandler();
		mContext = getApplicationContext();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The handlers are created before IsUDPConnect and DeviceOffline so that any later blink
		// or receiver event has a live handler.
		mServiceHandler = new UIHandler(this);
		mRecHandler = new UIHandler(this);
		TimeChangeReceiver.setHandler(mServiceHandler, mContext);
		NetworkChangeReceiver.setHandler(mServiceHandler, mContext);
		IsUDPConnect(true);
		// Starts with record and snapshot disabled until a network connect event calls
		// DeviceOnline.
		DeviceOffline();
		getDeviceInformaiton();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mServiceHandler = null;		
		IsUDPConnect(false);
		// The device poll stops with the socket; onStart starts it again.
		DevInfoHandler.removeMessages(MSG_DEVICE_INFORMATION);
	}

	@Override
	protected Page onCreateFirstPage() {
		return Page.USBCAMERA;
	}

	@Override
	protected int getFragmentsContainerId() {
		return R.id.fragment_container;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	private void initViews() {
		mBattery = (ImageView) findViewById(R.id.Menu_Battery);
		mTitle = (TextView) findViewById(R.id.Menu_Title);
		mDate = (TextView) findViewById(R.id.Menu_Date);
		mTime = (TextView) findViewById(R.id.Menu_Time);
		mSetting = (ImageButton) findViewById(R.id.Menu_Setting);
		munLock = (ImageButton) findViewById(R.id.Menu_unLock);
		mLock = (ImageButton) findViewById(R.id.Menu_Lock);
		mRecord = (ImageButton) findViewById(R.id.Menu_Record);
		mUserName = (TextView) findViewById(R.id.Menu_UserName);
		mLightUp = (ImageButton) findViewById(R.id.Menu_LightUp);
		mLightDown = (ImageButton) findViewById(R.id.Menu_LightDown);
		mPlay = (ImageButton) findViewById(R.id.Menu_Play);
		mSnapshot = (ImageButton) findViewById(R.id.Menu_Snapshot);
		mSnapshot_On = (ImageButton) findViewById(R.id.Menu_Snapshot_On);
		mBrightness = (TextView) findViewById(R.id.Menu_Brightness);
		// Relies on onCreate having set mContext before initViews is called.
		setCurrentUser();	
	}

	/**
	 * Each button gets two listeners: onTouch swaps the pressed image and plays the click sound,
	 * then returns false so onClick still runs the action.
	 */
	private void setListeners() {
		mSetting.setOnTouchListener(this);
		munLock.setOnTouchListener(this);
		mLock.setOnTouchListener(this);
		mRecord.setOnTouchListener(this);
		mLightUp.setOnTouchListener(this);
		mLightDown.setOnTouchListener(this);
		mPlay.setOnTouchListener(this);
		mSnapshot.setOnTouchListener(this);

		mSetting.setOnClickListener(this);
		munLock.setOnClickListener(this);
		mLock.setOnClickListener(this);
		mRecord.setOnClickListener(this);
		mLightDown.setOnClickListener(this);
		mLightUp.setOnClickListener(this);
		mPlay.setOnClickListener(this);
		mSnapshot.setOnClickListener(this);
	}

	private void setCurrentUser(){
		mUserName.setText(UserAccountManager.getCurrentUser(mContext));
	}

	/**
	 * b true locks: every action button is disabled and shows its lock icon, and the record icon
	 * stops blinking. In both cases hideBtn is hidden and showBtn is shown.
	 */
	private void lockBtnEvent(boolean b , ImageButton hideBtn, ImageButton showBtn){
		hideBtn.setVisibility(View.GONE);
		showBtn.setVisibility(View.VISIBLE);

		if(b){
			mSetting.setEnabled(false);
			mRecord.setEnabled(false);
			mLightUp.setEnabled(false);
			mLightDown.setEnabled(false);
			mSnapshot.setEnabled(false);
			mPlay.setEnabled(false);
			// Stops the blink so the rec_lock icon set below stays visible; mIsRecording itself is
			// kept for when the menu is unlocked.
			IsRecording(false);

			mSetting.setImageResource(R.drawable.menu_lock);
			mRecord.setImageResource(R.drawable.rec_lock);
			mLightUp.setImageResource(R.drawable.light_up_lock);
			mLightDown.setImageResource(R.drawable.light_down_lock);
			mPlay.setImageResource(R.drawable.playback_lock);
			mSnapshot.setImageResource(R.drawable.camera_lock);
		}else{
			mSetting.setEnabled(true);
			// Record and snapshot follow mIsOnline, so unlocking while offline leaves both
			// disabled.
			mRecord.setEnabled(mIsOnline);
			mLightUp.setEnabled(true);
			mLightDown.setEnabled(true);
			mSnapshot.setEnabled(mIsOnline);
			mPlay.setEnabled(true);

			mSetting.setImageResource(R.drawable.menu_normal);
			mRecord.setImageResource(R.drawable.rec_normal);
			mLightUp.setImageResource(R.drawable.light_up_normal);
			mLightDown.setImageResource(R.drawable.light_down_normal);
			mPlay.setImageResource(R.drawable.play_back_normal);
			mSnapshot.setImageResource(R.drawable.camera_normal);
			// This works only because hideBtn (mLock) was hidden at the top; while mLock is
			// visible, recBtnEvent returns at once.
			recBtnEvent(mIsRecording);
		}
	}

	/**
	 * While recording, setting and playback are disabled so the screen cannot be left, and the
	 * record icon blinks. mRecord's enabled state is not touched here. While the menu is locked
	 * nothing changes; unlocking applies the recording state.
	 */
	private void recBtnEvent(boolean b){
		// The lock button's visibility serves as the locked flag.
		if (mLock.getVisibility() == View.VISIBLE)
			return;
		if(b){
			mSetting.setEnabled(false);
			mPlay.setEnabled(false);
			IsRecording(b);

			mSetting.setImageResource(R.drawable.menu_lock);
			mPlay.setImageResource(R.drawable.playback_lock);
		}else{
			mSetting.setEnabled(true);
			mPlay.setEnabled(true);
			IsRecording(b);

			// Resets the icon because the blink may have stopped while showing rec_press.
			mRecord.setImageResource(R.drawable.rec_normal);
			mSetting.setImageResource(R.drawable.menu_normal);
			mPlay.setImageResource(R.drawable.play_back_normal);
		}
	}

	/**
	 * Changes only the enabled state, never icons or lock; DeviceOnline checks the lock itself
	 * before enabling.
	 */
	private void IsRecordBtnDisable(boolean b){
		if(b){
			mRecord.setEnabled(false);
			mSnapshot.setEnabled(false);
		}else{
			mRecord.setEnabled(true);
			mSnapshot.setEnabled(true);
		}
	}
	
	/**
	 * An empty date or time string is skipped, so the previous text stays on screen.
	 */
	private void updateDateTime() {
		String mMyToday;
		String mMyTime;
		mMyToday = MyDateUtils.getTimeNowDate();
		mMyTime = MyDateUtils.getTimeHour_Min();
		if (!TextUtils.isEmpty(mMyToday)) 
			mDate.setText(mMyToday);
		if (!TextUtils.isEmpty(mMyTime))
			mTime.setText(mMyTime);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.Menu_LightDown:
				// myUDPSocket is created in onStart; the displayed value changes when the device
				// reports CMD_LIGHT_LEVEL.
				myUDPSocket.setLightDown();
				break;
			case R.id.Menu_LightUp:
				myUDPSocket.setLightUp();
				break;
			case R.id.Menu_Lock:
				lockBtnEvent(false ,mLock, munLock);
				break;
			case R.id.Menu_Play:
				Intent intent = new Intent(mContext,PlayBackActivity.class);
				startActivity(intent);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				finish();
				break;
			case R.id.Menu_Record:
				// Toggles the state; recBtnEvent runs before the messages, so the buttons show the
				// new state at once.
				mIsRecording = mIsRecording ? false : true;
				recBtnEvent(mIsRecording);
				if (mIsRecording) {
					if (mFragmentHandler != null) {
						Message mMsg = new Message();
						mMsg.what = MSG_START_CAPTURE__EVENT;
						mFragmentHandler.removeMessages(MSG_START_CAPTURE__EVENT);
						// The fragment gets its capture command after 500 ms, while the device
						// command below is sent at once.
						mFragmentHandler.sendMessageDelayed(mMsg, 500);
					}
					if (myUDPSocket != null) 
						myUDPSocket.setAPP_RECORD_START();
				} else {
					if (mFragmentHandler != null) {
						Message mMsg = new Message();
						mMsg.what = MSG_STOP_CAPTURE__EVENT;
						mFragmentHandler.removeMessages(MSG_STOP_CAPTURE__EVENT);
						mFragmentHandler.sendMessageDelayed(mMsg, 500);
					}
					if (myUDPSocket != null) 
						myUDPSocket.setAPP_RECORD_STOP();
				}
				break;
			case R.id.Menu_Setting:
				Intent it = new Intent(this, SettingActivity.class);
				startActivity(it);
				finish();
				break;
			case R.id.Menu_Snapshot:
				// Only the fragment is told to take the picture; the icon flash and sound come
				// from onTouch on ACTION_UP.
				if (mFragmentHandler != null) {
					Message mMsg = new Message();
					mMsg.what = MSG_SNAPSHOT_EVENT;
					mFragmentHandler.removeMessages(MSG_SNAPSHOT_EVENT);
					mFragmentHandler.sendMessageDelayed(mMsg, 500);
				}
				break;
			case R.id.Menu_unLock:
				lockBtnEvent(true ,munLock, mLock);
				break;
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Every press of any listened button plays the click sound before its own image
				// swap.
				VoiceManager.clickVoice(mContext);
				break;
		}
		switch (view.getId()) {
			case R.id.Menu_LightDown:
				switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						mLightDown.setImageResource(R.drawable.light_down_press);
						break;
					case MotionEvent.ACTION_UP:
						mLightDown.setImageResource(R.drawable.light_down_normal);
						break;
				}
				break;
			case R.id.Menu_LightUp:
				switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						mLightUp.setImageResource(R.drawable.light_up_press);
						break;
					case MotionEvent.ACTION_UP:
						mLightUp.setImageResource(R.drawable.light_up_normal);
						break;
				}
				break;
			case R.id.Menu_Lock:
				switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						mLock.setImageResource(R.drawable.lock_press);
						break;
					case MotionEvent.ACTION_UP:
						mLock.setImageResource(R.drawable.lock_normal);
						break;
				}
				break;
			case R.id.Menu_Play:
				switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						mPlay.setImageResource(R.drawable.play_back_press);
						break;
					case MotionEvent.ACTION_UP:
						mPlay.setImageResource(R.drawable.play_back_normal);
						break;
				}
				break;
			case R.id.Menu_Record:
				switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						mRecord.setImageResource(R.drawable.rec_press);
						break;
					case MotionEvent.ACTION_UP:
						mRecord.setImageResource(R.drawable.rec_normal);
						break;
				}
				break;
			case R.id.Menu_Setting:
				switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						mSetting.setImageResource(R.drawable.menu_press);
						break;
					case MotionEvent.ACTION_UP:
						mSetting.setImageResource(R.drawable.menu_normal);
						break;
				}
				break;
			case R.id.Menu_Snapshot:
				switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						mSnapshot.setImageResource(R.drawable.camera_press);
						break;
					case MotionEvent.ACTION_UP:
						mSnapshot.setImageResource(R.drawable.camera_normal);
						// Runs on ACTION_UP, so the flash and sound play even if the finger leaves
						// the button and no click follows.
						SnapshotIconAnimation();
						break;
				}
				break;
			case R.id.Menu_unLock:
				switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						munLock.setImageResource(R.drawable.unlock_press);
						break;
					case MotionEvent.ACTION_UP:
						munLock.setImageResource(R.drawable.unlock_normal);
						break;
				}
				break;
		}
		return false;
	}

	@Override
	protected int setBrightness(float value) {
		// The base class computes the level, and it is shown here; CMD_LIGHT_LEVEL replies also
		// write mBrightness, so the text shows whichever came last.
		mBrightnessVal = super.setBrightness(value);
		mBrightness.setText(String.valueOf(mBrightnessVal));
		return mBrightnessVal;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mIsRecording = false;
		recBtnEvent(mIsRecording);
		if (mFragmentHandler != null) {
			Message mMsg = new Message();
			mMsg.what = MSG_RTSP_LEAVE_EVENT;
			mFragmentHandler.removeMessages(MSG_RTSP_LEAVE_EVENT);
			// Uses a 100 ms delay instead of the 500 ms used elsewhere.
			mFragmentHandler.sendMessageDelayed(mMsg, 100);
		} 		
	}
	
	//錄影中讓錄影按鈕圖示閃爍，停止時取消
	private void IsRecording(boolean b){
		if(b){
			// Removing callbacks before posting keeps repeated starts from running two blink
			// loops, which would change the icon twice per 1.5 s period.
			mRecHandler.removeCallbacks(RecRunnable);
			mRecHandler.post(RecRunnable);
		}else{
			mRecHandler.removeCallbacks(RecRunnable);
		}
	}

	/**
	 * Reposts itself every 1500 ms, so each icon shows for 1.5 s and a full cycle takes 3 s; only
	 * IsRecording(false) ends the loop.
	 */
	Runnable RecRunnable = new Runnable() {
		public void run() {
			if(IsIconRecNormal){
				IsIconRecNormal = false;
				mRecord.setImageResource(R.drawable.rec_press);
			}else{
				IsIconRecNormal = true;
				mRecord.setImageResource(R.drawable.rec_normal);
			}
			mRecHandler.postDelayed(this, 1500);
		}
	};
	
	//拍照案件動畫/聲音
	private void SnapshotIconAnimation(){
		// The overlay is hidden 1000 ms later through mSnapshot's message queue, and the shot
		// sound plays with an empty completion callback.
		mSnapshot_On.setVisibility(View.VISIBLE);
		mSnapshot.postDelayed(new Runnable() {
			@Override
			public void run() {
				mSnapshot_On.setVisibility(View.GONE);
			}
		}, 1000);
		
		VoiceManager.shotVoice(mContext, new VoiceManager.ActionListeners() {
			@Override
			public void afterComplete() {

			}});
	}

	@SuppressLint("HandlerLeak")
	private void initUDPHandler(){
		mUDPHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Messages without obj are dropped; the others are JSON with a "cmd" key and, for
				// status replies, a "value" key.
				if(msg != null && msg.obj != null)
					switch (msg.what){
						case MyUDPSocket.CMD_LIGHT_LEVEL:{//亮度
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(msg.obj.toString());
								if(!TextUtils.isEmpty(jsonObject.getString("value")))
									mBrightness.setText(String.format("%s", jsonObject.getString("value")));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						break;
						case MyUDPSocket.CMD_SNAPSHOT: {//拍照
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(msg.obj.toString());
								Debug.d(TAG, String.format("[%s]",jsonObject.getString("cmd")));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// The device's snapshot command plays the flash and runs onClick
							// directly through performClick, so no press image is shown.
							SnapshotIconAnimation();
							mSnapshot.performClick();
						}
						break;
						case MyUDPSocket.CMD_RECORDSTART:{//開始錄影
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(msg.obj.toString());
								Debug.d(TAG, String.format("[%s]",jsonObject.getString("cmd")));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Clicks only when the state differs, so a second start command does
							// not toggle recording off; the click sends a start command back to
							// the device.
							if(!mIsRecording)
								mRecord.performClick();
						}
						break;
						case MyUDPSocket.CMD_RECORDSTOP:{//停止錄影
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(msg.obj.toString());
								Debug.d(TAG, String.format("[%s]",jsonObject.getString("cmd")));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if(mIsRecording)
								mRecord.performClick();
						}
						break;
						case MyUDPSocket.CMD_BATTERYLIFE:{//電量
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(msg.obj.toString());
								Debug.d(TAG, String.format("[%s]%d",jsonObject.getString("cmd")
										,jsonObject.getInt("value")));
								// getInt throws JSONException when "value" is missing or not a
								// number, so the battery icon is left unchanged.
								setBatteryValue(jsonObject.getInt("value"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						break;
						case MyUDPSocket.CMD_FW_VERSION: {//韌體版本
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(msg.obj.toString());
								Debug.d(TAG, String.format("[%s]%s",jsonObject.getString("cmd")
										,jsonObject.getString("value")));
								// The firmware version is stored in preferences rather than shown
								// on this screen.
								SPreferences.setFWVersion(mContext, jsonObject.getString("value"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						break;
					}
			}
		};
	}

	/**
	 * 網路連線
	 */
	private synchronized void IsUDPConnect(boolean b){
		if(b){
			myUDPSocket = new MyUDPSocket(this,mUDPHandler);
			myUDPSocket.startUDPSocket();
			getDeviceInformaiton();
		}else {
			if(myUDPSocket != null)
				myUDPSocket.stopUDPSocket();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler DevInfoHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what == MSG_DEVICE_INFORMATION) {
				if(myUDPSocket != null) {
					myUDPSocket.getBattery();
					myUDPSocket.getFWVer();
					myUDPSocket.getLEDLevel();
				}		
				// Polling reschedules even while myUDPSocket is null.
				getDeviceInformaiton();
			}
		}
	};

	private void getDeviceInformaiton() {
		Message msg = Message.obtain();
		msg.what = MSG_DEVICE_INFORMATION;
		// Schedules the poll message 1500 ms ahead on DevInfoHandler.
		DevInfoHandler.sendMessageDelayed(msg, 1500);
	}
	
	/**
	 * 設定後置電量
	 * @param Battery
	 */
	private void setBatteryValue(int Battery) {
		// Maps a percentage to five icons: 10 or below, including negatives, shows battery_0;
		// 11–40 shows battery_25; 55 shows battery_50; 61–80 shows battery_75; 81 and above show
		// battery_100.
		if (Battery <= 10) {
			mBattery.setImageResource(R.drawable.battery_0);
		} else if (Battery <= 40) {
			mBattery.setImageResource(R.drawable.battery_25);
		} else if (Battery <= 60) {
			mBattery.setImageResource(R.drawable.battery_50);
		} else if (Battery <= 80) {
			mBattery.setImageResource(R.drawable.battery_75);
		} else {
			mBattery.setImageResource(R.drawable.battery_100);
		}
	}

	/**
	 * 更新完日期後檢查記憶體，記憶體不足時執行GC
	 */
	private void runFreeMemory() {
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		Debug.i(TAG," memoryInfo.availMem " + memoryInfo.availMem + "\n");
		Debug.i(TAG," memoryInfo.lowMemory " + memoryInfo.lowMemory + "\n");
		Debug.i(TAG," memoryInfo.threshold " + memoryInfo.threshold + "\n");
		// Finalization and GC run only when the system reports low memory; the three values are
		// logged either way.
		if (memoryInfo.lowMemory) {
			Runtime.getRuntime().runFinalization();
			System.gc();
		}
	}
	
	/**
	 * Each forward to the fragment checks for null, so passing null stops forwarding.
	 */
	public void setHandler(Handler handler) {
		mFragmentHandler = handler;
	}

	public void setUSBMoniton(USBMonitor handler) {
		mUSBMonitor = handler;
	}

	/**
	 * Called on network connect; it records connectivity even while locked so a later unlock can
	 * enable record and snapshot.
	 */
	public void DeviceOnline(){
		mIsOnline = true;
		// A locked menu keeps record and snapshot disabled until it is unlocked.
		if (mLock.getVisibility() != View.VISIBLE)
			IsRecordBtnDisable(false);
	}

	/**
	 * Disables record and snapshot even while locked, since unlocking then enables them only if
	 * mIsOnline is true.
	 */
	public void DeviceOffline(){
		mIsOnline = false;
		IsRecordBtnDisable(true);
	}

	@Override
	public USBMonitor getUSBMonitor() {
		return mUSBMonitor;
	}

	@Override
	public void onDialogResult(boolean canceled) {
	}
}
