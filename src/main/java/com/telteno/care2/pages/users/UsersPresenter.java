/*
 * Presents the users page: it loads the user list and hands it to the view, changes the current
 * user on a row tap and deletes the current user after confirmation. Every reload is posted as a
 * message to the main-thread handler from BasePresenter. The list is therefore read and shown on
 * the main thread, and only while the view is active.
 */
package com.telteno.care2.pages.users;

import android.content.Context;
import android.os.Message;

import com.telteno.care2.abstraction.BasePresenter;
import com.telteno.care2.abstraction.Contract;
import com.telteno.care2.module.FileDataManager;
import com.telteno.care2.module.UserAccountManager;
import com.telteno.care2.system.MyApplication;

import java.util.ArrayList;

public class UsersPresenter extends BasePresenter implements UsersContract.Presenter {

    private static final int MSG_LOAD_USERS = 0;
    private UsersContract.View mView;
    private Context mContext;
    /**
     * Holds the list last shown, so row positions from the view index the same names.
     */
    private ArrayList<String> mUsers = new ArrayList<>();
    /**
     * Taken from the application when the presenter is built, before any view is set.
     */
    private FileDataManager mFileDataManagerHandler;

    public UsersPresenter() {
        mFileDataManagerHandler = MyApplication.getFileDataManagerHandler();
    }

    @Override
    protected void onHandleMessage(Message msg) {
        switch (msg.what) {
            case MSG_LOAD_USERS:
                // Rebinding the rows also moves the highlight to the current user.
                mUsers = UserAccountManager.getAllUser(mContext);
                mView.showUsers(mUsers);
                break;
        }
    }

    @Override
    protected boolean isViewActive() {
        return mView.isActive();
    }

    @Override
    public boolean setView(Contract.View view) {
        boolean isValid;
        if (isValid = (view instanceof UsersContract.View)) {
            mView = (UsersContract.View) view;
        }
        return isValid;
    }

    @Override
    public void start() {
        // setView must run before start, since the context comes from the view.
        mContext = mView.getContext();
        loadUsers();
    }

    @Override
    public void selectUser(int position) {
        // Out-of-range positions, such as from a stale row, are ignored.
        if (position >= 0 && position < mUsers.size()) {
            UserAccountManager.setCurrentUser(mContext, mUsers.get(position));
            loadUsers();
        }
    }

    /**
     * After confirmation the current user and its folder are removed and the default user
     * becomes current.
     */
    @Override
    public void doDeleteUser() {
        UserAccountManager.showDeleteUserDialog(mContext, new UserAccountManager.ActionListeners() {
            @Override
            public void afterConfirm() {
                // The user is read at confirmation time, so the deletion targets whoever is
                // current when the dialog is accepted.
                String user = UserAccountManager.getCurrentUser(mContext);
                UserAccountManager.delExistUser(mContext, user);
                mFileDataManagerHandler.deleteCareAccountFolder(user);
                // As after a reset, the default user's folder always exists.
                mFileDataManagerHandler.createDefaultUserFolder();
                UserAccountManager.setCurrentUser(mContext, null);
                loadUsers();
            }

            @Override
            public void afterConfirm(String username) {
            }

            @Override
            public void afterCancel() {
            }
        });
    }

    private void loadUsers() {
        // Posting instead of loading at once moves the read to the main thread and drops it if the
        // view is no longer active.
        Message.obtain(getUIHandler(), MSG_LOAD_USERS).sendToTarget();
    }
}
