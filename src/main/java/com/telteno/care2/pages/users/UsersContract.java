package com.telteno.care2.pages.users;

import android.content.Context;

import com.telteno.care2.abstraction.Contract;

import java.util.ArrayList;

/**
 * Users page: the user list, selecting the current user and deleting it.
 */
public interface UsersContract {

    interface Presenter extends Contract.Presenter {
        void selectUser(int position);

        void doDeleteUser();
    }

    interface View extends Contract.View {
        Context getContext();

        void showUsers(ArrayList<String> users);
    }
}
