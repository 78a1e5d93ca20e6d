package com.telteno.care2.pages.users.helpers;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telteno.care2.R;
import com.telteno.care2.module.UserAccountManager;
import com.telteno.care2.utils.Debug;

import java.util.ArrayList;

/**
 * Lists user names and highlights the row whose text equals the current user from
 * UserAccountManager.
 */
public class CareUsersAdapter extends RecyclerView.Adapter<CareUsersAdapter.ViewHolder> {
    private final String TAG = getClass().getSimpleName().toString();
    private View.OnClickListener mOnClickListener;
    private ArrayList mDataSet;
    private Context mContext;
    private int mUserNowIdx = 0;
    private String mUserNowName = null;
    public interface ActionListener {
        void onDoActionListener();
    }

    // Provide a reference to the views for each data item.
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder.
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView mUsersName;

        public ViewHolder(View v) {
            super(v);
            mUsersName = (TextView) v.findViewById(R.id.UsersName);
        }
    }

    /**
     * This constructor and the listener one leave mContext null, and onBindViewHolder passes it to
     * getCurrentUser.
     */
    public CareUsersAdapter(@NonNull ArrayList dataSet) {
        mDataSet = dataSet;
    }

    public CareUsersAdapter(@NonNull ArrayList dataSet, @NonNull Context mCtx) {
        mDataSet = dataSet;
        mContext = mCtx;
    }

    public CareUsersAdapter(@NonNull ArrayList dataSet, @NonNull View.OnClickListener onClickListener) {
        mDataSet = dataSet;
        mOnClickListener = onClickListener;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // create a new view
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.users_row_item, viewGroup, false);

        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        TextView mUsersName = viewHolder.mUsersName;
        viewHolder.mUsersName.setOnClickListener(mOnClickListener);

        // One listener serves every row, so the click handler can read the bound position back
        // from this tag.
        mUsersName.setTag(position);
        mUsersName.setText(mDataSet.get(position).toString());

        // The current user is read again on every bind, so a login change shows after the next
        // notifyDataSetChanged.
        mUserNowName = UserAccountManager.getCurrentUser(mContext);
        // Highlight the row of the currently logged-in user
        if (mUserNowIdx >= 0 && TextUtils.equals(mUserNowName, mUsersName.getText().toString())) {
            mUsersName.setBackgroundResource(R.color.opocm_care_background_color);
        } else {
            mUsersName.setBackgroundResource(R.color.telteno_care_normal_color);
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // A null data set, which setItemDataSet accepts, shows as an empty list.
        return mDataSet == null ? 0 : mDataSet.size();
    }

    /**
     * Rebinds every row so the highlight follows the new index.
     */
    public void setFocusUser(int index) {
        Debug.d(TAG, String.format("%d", index));
        mUserNowIdx = index;
        notifyDataSetChanged();
    }

    public void setItemDataSet(ArrayList mDataList){
        this.mDataSet = mDataList;
        notifyDataSetChanged();
    }

    public void setListeners(@NonNull View.OnClickListener listeners) {
        mOnClickListener = listeners;
    }

}
