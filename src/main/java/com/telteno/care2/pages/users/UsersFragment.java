/*
 * Builds the users page: a RecyclerView of user names, a delete button and a return button, all
 * wired back to this fragment. A row click passes the row's tag, its position, to the presenter's
 * selectUser. A touch on either button plays the click sound and swaps the button art on down,
 * then acts on up. The presenter fills the list through showUsers once it starts.
 */
package com.telteno.care2.pages.users;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.telteno.care2.R;
import com.telteno.care2.abstraction.BaseFragment;
import com.telteno.care2.abstraction.Contract;
import com.telteno.care2.abstraction.OnFragmentInteractionListener;
import com.telteno.care2.module.VoiceManager;
import com.telteno.care2.pages.users.helpers.CareUsersAdapter;

import java.util.ArrayList;

/**
 * Users page: a tap on a row selects that user, delete removes the current user, return goes
 * back to Settings.
 */
public class UsersFragment extends BaseFragment<OnFragmentInteractionListener.Base> implements
        UsersContract.View, View.OnTouchListener, View.OnClickListener {

    private UsersContract.Presenter mPresenter;
    private Context mContext;
    private CareUsersAdapter mAdapter;
    private ImageButton mDelete, mReturn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_users, container, false);
        // The container's context serves the layout manager, the adapter and the click sound.
        mContext = container.getContext();
        mDelete = (ImageButton) layout.findViewById(R.id.Users_Delete);
        mReturn = (ImageButton) layout.findViewById(R.id.Users_Return);
        RecyclerView list = (RecyclerView) layout.findViewById(R.id.Users_RecyclerView);
        list.setLayoutManager(new LinearLayoutManager(mContext));
        // Starts empty; showUsers fills it once the presenter has loaded the list.
        mAdapter = new CareUsersAdapter(new ArrayList<String>(), mContext);
        // Rows carry their position as tag.
        mAdapter.setListeners(this);
        list.setAdapter(mAdapter);
        mDelete.setOnTouchListener(this);
        mReturn.setOnTouchListener(this);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter was set before the fragment was added, so it exists here, and the adapter
        // is already built when showUsers arrives.
        mPresenter.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the presenter's queued messages so none are handled after the page is gone.
        mPresenter.destroy();
    }

    @Override
    public boolean setPresenter(Contract.Presenter presenter) {
        boolean isValid;
        if (isValid = (presenter instanceof UsersContract.Presenter)) {
            mPresenter = (UsersContract.Presenter) presenter;
        }
        return isValid;
    }

    @Override
    public void showUsers(ArrayList<String> users) {
        mAdapter.setItemDataSet(users);
    }

    @Override
    public void onClick(View row) {
        // The tag must be an Integer; the presenter ignores positions outside its list.
        mPresenter.selectUser((Integer) row.getTag());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Pressed art on DOWN; the action runs on UP, as on the other pages.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                VoiceManager.clickVoice(mContext);
                // Any view other than the delete button is treated as the return button, since
                // only those two have this listener.
                if (v == mDelete) {
                    mDelete.setImageResource(R.drawable.delete_press);
                } else {
                    mReturn.setImageResource(R.drawable.return_press);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (v == mDelete) {
                    mDelete.setImageResource(R.drawable.delete_normal);
                    mPresenter.doDeleteUser();
                } else {
                    mReturn.setImageResource(R.drawable.return_btn);
                    // Popping the back stack returns to the page that switched here.
                    getFragmentManager().popBackStack();
                }
                break;
        }
        // Consuming every event keeps the gesture here, so the UP also reaches this listener.
        return true;
    }
}
