/*
 * Wipes the app's user data: on a background thread it deletes the app's root data folder,
 * recreates the default user folder, removes all stored user accounts and clears the current user,
 * then relaunches the app's launch activity. start must run before doReset because it takes the
 * Context from the view.
 */
package com.telteno.care2.pages.reset;

import android.content.Context;
import android.content.Intent;

import com.telteno.care2.abstraction.BasePresenter;
import com.telteno.care2.abstraction.Contract;
import com.telteno.care2.module.FileDataManager;
import com.telteno.care2.module.UserAccountManager;
import com.telteno.care2.system.MyApplication;

public class ResetPresenter extends BasePresenter implements ResetContract.Presenter {

    private ResetContract.View mView;
    private Context mContext;
    private FileDataManager mFileDataManagerHandler;

    public ResetPresenter() {
        mFileDataManagerHandler = MyApplication.getFileDataManagerHandler();
    }

    @Override
    protected boolean isViewActive() {
        // Assumes setView has already stored a view.
        return this.mView.isActive();
    }

    @Override
    public void start() {
        // The Context captured here is the one doReset uses for account removal and the relaunch.
        this.mContext= this.mView.getContext();
    }

    @Override
    public boolean setView(Contract.View view) {
        boolean isViewSet;
        if (isViewSet = (view instanceof ResetContract.View))
            this.mView = (ResetContract.View) view;
        return isViewSet;
    }

    @Override
    public void doReset() {
        // Runs off the UI thread so file deletion does not block it; cleanup and relaunch run in
        // sequence on that thread, so the restart begins only after the data is gone.
        new Thread(new Runnable() {
            @Override
            public void run() {
                cleanUserFolder(); //刪除使用者資料
                returnSplashPage();
            }
        }).start();
    }

    private void cleanUserFolder() {

        // Deletes first and then recreates the default folder, so the relaunched app finds its
        // folder in place.
        mFileDataManagerHandler.deleteCareRootFolder();
        mFileDataManagerHandler.createDefaultUserFolder();

        UserAccountManager.deleteAllUer(mContext);
        UserAccountManager.setCurrentUser(mContext,null);

    }

    private void returnSplashPage() {
        // Uses the launch intent of the app's own package, with flags asking the system to clear
        // existing activities so the app starts over from its entry screen.
        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(intent);
    }
}
