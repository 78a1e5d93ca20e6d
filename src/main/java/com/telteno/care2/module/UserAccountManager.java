/*
 * Keeps the list of user names and the current user in SPreferences, and shows add-user and
 * delete-user dialogs. The dialogs change no stored data. They only report the button pressed, and
 * for add the typed name, through ActionListeners. DEFAULT_TELTENO_CARE_USER is both the fallback
 * current user and the name of FileDataManager's default media folder.
 */
package com.telteno.care2.module;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.EditText;

import com.telteno.care2.R;
import com.telteno.care2.constants.SPreferences;
import com.telteno.care2.utils.MyTextUtils;

import java.util.ArrayList;

public class UserAccountManager {

    /**
     * Used as a folder name by FileDataManager and stored as the current user whenever no name is
     * set.
     */
    public static final String DEFAULT_TELTENO_CARE_USER = "TELTENO Care User";

    private static final String TAG = "UserAccountManager";

    public interface ActionListeners{
        void afterConfirm();
        void afterConfirm(String username);
        void afterCancel();
    }

    /**
     * Returns true for an empty or null name and for a name already in the list. For a new name it
     * saves the list and returns false, adding the name only when addtoStack is true. For example,
     * absent "Ann" with addtoStack false returns false and leaves the list unchanged.
     */
    public static boolean IsAddUserExist(Context mContext, String name, boolean addtoStack){
        boolean bExisted =true;

        if(!TextUtils.isEmpty(name)){
            ArrayList<String> UserList = SPreferences.getUserNameSet(mContext);
            int index = UserList.indexOf(name);
            if(index < 0){
                if(addtoStack){
                    UserList.add(name);
                }
                SPreferences.setUserNameSet(mContext,UserList);
                bExisted = false;
            }
        }
        return bExisted;
    }

    public static boolean delExistUser(Context mContext, String name ){
        boolean bExisted = false;
        ArrayList<String> UserList = SPreferences.getUserNameSet(mContext);
        int index = UserList.indexOf(name);
        // Returns true when the name was absent and nothing was removed, and false after removing
        // it and saving.
        if(index < 0){
            bExisted =true;
        }else{
            UserList.remove(name);
            SPreferences.setUserNameSet(mContext,UserList);
        }
        return bExisted;
    }

    /**
     * Clears only the name list; the current-user preference is left as it was.
     */
    public static void deleteAllUer(Context mContext){
        ArrayList<String> UserList = new ArrayList<>();
        SPreferences.setUserNameSet(mContext,UserList);
    }

    public static ArrayList<String> getAllUser(Context mContext){
        ArrayList<String> UserList = SPreferences.getUserNameSet(mContext);
        return UserList;
    }

    /**
     * An empty stored name is replaced by DEFAULT_TELTENO_CARE_USER and saved first, so the value
     * read back is not empty.
     */
    public static String getCurrentUser(Context mContext){
        String currentUser = SPreferences.getUserName(mContext);

        if( (TextUtils.isEmpty(currentUser)) || TextUtils.equals(currentUser,"")){
            SPreferences.setUserName(mContext,DEFAULT_TELTENO_CARE_USER);
        }

        return SPreferences.getUserName(mContext);
    }

    /**
     * A null or empty name stores DEFAULT_TELTENO_CARE_USER, so this method never leaves the
     * current user empty.
     */
    public static void setCurrentUser(Context mContext, String userName) {
        if( (TextUtils.isEmpty(userName)) || TextUtils.equals(userName,"")){
            SPreferences.setUserName(mContext,DEFAULT_TELTENO_CARE_USER);
        } else {
            SPreferences.setUserName(mContext, userName);
        }
    }

   //********************* Dialog Section ******************************
    public static void showAddUserDialog(@NonNull Context mContext, @NonNull final ActionListeners mListener){

        final EditText etName = new EditText(mContext);
        MyTextUtils.setEditTextInhibitRestrictUser(etName);

        // The "cancel" label goes on the positive button, wired to afterCancel. The "confirm"
        // label goes on the negative button, wired to afterConfirm(username), following
        // showCustomViewDialog's argument order.
        PublicDialog.showCustomViewDialog(mContext,etName,mContext.getResources().getString(R.string.new_user),
                mContext.getResources().getString(R.string.cancel),
                mContext.getResources().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(mListener != null){
                            mListener.afterCancel();
                        }
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The name is trimmed and is empty if the field was blank. IsAddUserExist
                        // treats an empty name as already existing.
                        final String username = etName.getText().toString().trim();
                        if(mListener != null){
                            mListener.afterConfirm(username);
                        }
                    }
                });
    }

    public static void showDeleteUserDialog(@NonNull Context mContext,@NonNull final ActionListeners mListener){
        // Delete calls the no-argument afterConfirm, so the caller decides which user to remove.
        PublicDialog.showDeleteDialog(mContext, mContext.getResources().getString(R.string.delete_user),
                mContext.getResources().getString(R.string.delete_user_msg),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(mListener != null){
                            mListener.afterConfirm();
                        }
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(mListener != null){
                            mListener.afterCancel();
                        }
                    }
                });

    }

}
