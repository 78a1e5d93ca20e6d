/*
 * Builds the current user's playback file list and hands it to the view. start, which must follow
 * setView, posts MSG_LOAD_FILES to the UI handler. loadFiles scans the user's folder set, renames
 * videos where needed, collects one Helper per existing file and posts MSG_SHOW_FILES. The handler
 * for that message reverses the list and passes it to setFileSet. doLoadFiles reruns the scan
 * directly, as after a confirmed delete.
 */
package com.telteno.care2.pages.playback;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.telteno.care2.abstraction.BasePresenter;
import com.telteno.care2.abstraction.Contract;
import com.telteno.care2.module.FileDataManager;
import com.telteno.care2.module.UserAccountManager;
import com.telteno.care2.pages.playback.helpers.RecycleViewAdapter;
import com.telteno.care2.system.MyApplication;
import com.telteno.care2.utils.Debug;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class PlayBackPresenter extends BasePresenter implements PlayBackContract.Presenter {

	private final String TAG = getClass().getSimpleName().toString();
	
	/**
	 * Codes posted to the UI handler; onHandleMessage switches on them.
	 */
	private static final int MSG_LOAD_FILES = 0;
	private static final int MSG_SHOW_FILES = 1;
	
	private PlayBackContract.View mView;
	private ArrayList<RecycleViewAdapter.Helper> mDataSet;
	private FileDataManager mFileDataManagerHandler;
	private Context mContext;
	
	public PlayBackPresenter() {
		mFileDataManagerHandler = MyApplication.getFileDataManagerHandler();
	}

	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
		case MSG_LOAD_FILES:
			loadFiles();
			break;
		case MSG_SHOW_FILES:
			// Reverses the freshly built list in place, so the view gets the folder set's order
			// back to front; e.g. files a, b, c show as c, b, a.
			Collections.reverse(mDataSet);
			mView.setFileSet(mDataSet);
			break;
		}
	}

	@Override
	public void start() {
		// mView must already be set through setView; its context is kept for looking up the
		// current user.
		mContext = mView.getContext();
	    loadInitialData();
	}

	@Override
	protected boolean isViewActive() {
		return mView.isActive();
	}

	@Override
	public boolean setView(Contract.View view) {
		if (view instanceof PlayBackContract.View) {
			mView = (PlayBackContract.View) view;
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void doLoadFiles() {
		// Calls loadFiles straight away on the caller's thread instead of posting MSG_LOAD_FILES;
		// the show step is still posted.
		loadFiles();
	}

	private void loadInitialData() {
		Message.obtain(getUIHandler(), MSG_LOAD_FILES).sendToTarget();
	}
	
	private void loadFiles() {
		// A new list per scan, so a list already handed to the view is not changed by this one.
		mDataSet = new ArrayList<>();
		String userName = UserAccountManager.getCurrentUser(mContext);
		ArrayList<File> files = mFileDataManagerHandler.getCareUserFolderSet(userName);

		for(final File item : files) {
			// Entries that no longer exist on disk are skipped.
			if (item.exists()) {
				final String srcName = mFileDataManagerHandler.getFileName(item);

				// Videos are renamed after their last modification time
				final String primaryName = mFileDataManagerHandler.getFileLastModifyTime(item);
				final String extName = mFileDataManagerHandler.getFileExtName(item);
				// E.g. primaryName <time> and extName mp4 give targetName <time>.mp4.
				final String targetName = String.format("%s.%s", primaryName, extName);
				
				final String folder = mFileDataManagerHandler.getPathByUser(UserAccountManager.getCurrentUser(mContext));
						
				final FileDataManager.FileType fileType = mFileDataManagerHandler.getFileType(item.getPath());
				// Only videos whose name differs from the modify-time name are renamed, before the
				// list is shown, so they keep their place in it. Their entry uses the new path, for
				// example folder plus "<time>.mp4".
				if (!TextUtils.equals(srcName, targetName) && (fileType==FileDataManager.FileType.Video)){
					// run() is called directly, so the rename and the add execute on this thread
					// before the loop continues.
					new Thread(new Runnable() {
						@Override
						public void run() {
							mFileDataManagerHandler.renameFile(folder, srcName, targetName);
							Debug.d(TAG, String.format("[%s][%s]", srcName, targetName));
							// Folder and name are joined with nothing between them.
							String filePath = String.format("%s%s", folder, targetName);
							
							mDataSet.add(new RecycleViewAdapter.Helper(false, fileType, filePath, false));
						}
					}).run();
				}else{
					mDataSet.add(new RecycleViewAdapter.Helper(false, fileType, item.getPath(), false));
				}
			}
		}

		// Posted after the loop, so the view receives the list only once every file has been
		// processed.
		Message.obtain(getUIHandler(), MSG_SHOW_FILES).sendToTarget();
	}

}
