/*
 * Feeds a RecyclerView grid of media thumbnails from a list of Helper entries, each holding a
 * local file path, a file type and two check flags. Every bound cell sends thumbnail clicks to the
 * RecycleViewPresenter given to the constructor and carries its position as the view tag. The
 * presenter edits the shared Helper objects and, through Adapter_PresenterListener, hands the list
 * back via one of the setItemDataSet overloads, which trigger a full or a single-item rebind.
 * Thumbnails are loaded from files with Glide.
 */
package com.telteno.care2.pages.playback.helpers;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.telteno.care2.R;
import com.telteno.care2.module.FileDataManager;

import java.io.File;
import java.util.ArrayList;

public class RecycleViewAdapter extends RecyclerView.Adapter<RecycleViewAdapter.ViewHolder> {
    private final String TAG = getClass().getSimpleName().toString();
    private ArrayList<Helper> mDataSet;
    private Context mContext;
    private RecycleViewPresenter mPresenter;
    /**
     * Glide singleton fetched once in the constructor; the memory category set on it applies to
     * the whole app's Glide use, not just this grid.
     */
    private Glide mGileAPP;

    /**
     * Caches the four child views of playback_grid_item so binding a recycled cell needs no view
     * lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mPlay, mCheckStatus;
        private FrameLayout mThumbnail;
        private ImageView mThumbImage;

        public ViewHolder(View v) {
            super(v);
            mPlay = (ImageView) v.findViewById(R.id.PlayBack_Play);
            mCheckStatus = (ImageView) v.findViewById(R.id.PlayBack_CheckStatus);
            mThumbnail = (FrameLayout) v.findViewById(R.id.PlayBack_Thumbnail);
            mThumbImage = (ImageView) v.findViewById(R.id.PlayBack_ThumbnailImage);
        }

    }

    public RecycleViewAdapter(@NonNull Context mCtx, @NonNull RecycleViewPresenter Listener) {
        mContext = mCtx;
        mPresenter = Listener;
        // Starts empty, so getItemCount returns 0 until setItemDataSet supplies a list.
        mDataSet = new ArrayList<>();

        mGileAPP = Glide.get(mContext);
        // HIGH lets Glide keep more decoded thumbnails in memory than the normal category, which
        // helps when scrolling back over a large grid.
        mGileAPP.setMemoryCategory(MemoryCategory.HIGH);
    }

    @Override
    public RecycleViewAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // attachToRoot is false because the RecyclerView adds the item view itself.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.playback_grid_item, viewGroup, false);

        ViewHolder vh = new ViewHolder(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(RecycleViewAdapter.ViewHolder viewHolder, int position) {
        ImageView mCheckStatus = viewHolder.mCheckStatus;
        ImageView mPlay = viewHolder.mPlay;
        FrameLayout mThumbnail = viewHolder.mThumbnail;
        ImageView mThumbnailImage = viewHolder.mThumbImage;

        // Listener and tag are set on every bind because holders are recycled; the tag lets the
        // presenter turn a click back into an index into its list.
        mThumbnail.setOnClickListener(mPresenter);
        mThumbnail.setTag(position);

        Helper mItem = mDataSet.get(position);
        // Entries that are null or have an empty path skip all the updates below, leaving the
        // holder's views as the previous bind set them.
        if (mItem != null && !TextUtils.isEmpty(mItem.Url)) {

            if (mItem.checkStatus) {
                mCheckStatus.setImageResource(R.drawable.checked);
            } else {
                mCheckStatus.setImageResource(R.drawable.unchecked);
            }

            if (mItem.showCheck) {
                mCheckStatus.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the check icon's space, so the cell layout does
                // not shift when selection mode toggles.
                mCheckStatus.setVisibility(View.INVISIBLE);
            }

            // thumbnail(0.1f) makes Glide show a copy at one tenth of the target size first, then
            // replace it with the full load.
            mGileAPP.with(mContext)
                    .load(Uri.fromFile(new File(mItem.Url)))
                    .thumbnail(0.1f)
                    .into(mThumbnailImage);

            // Video shows the play overlay, Image clears it with resource 0, and NONE removes the
            // click listener set above so taps on that cell do nothing.
            switch (mItem.Type) {
                case Video:
                    mPlay.setImageResource(R.drawable.play);
                    break;
                case Image:
                    mPlay.setImageResource(0);
                    break;
                case NONE:
                    mThumbnail.setOnClickListener(null);
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Null guard so a null list reports zero items.
        return (mDataSet == null) ? 0 : mDataSet.size();
    }

    /**
     * Keeps the caller's list by reference, so later edits to its Helper objects appear on the
     * next bind.
     */
    public void setItemDataSet(@NonNull ArrayList<Helper> mDataList) {
        this.mDataSet = mDataList;

        notifyDataSetChanged();
    }

    /**
     * Rebinds only mPosition, so it fits edits to one item where the list size stays the same.
     */
    public void setItemDataSet(@NonNull ArrayList<Helper> mDataList, int mPosition) {
        this.mDataSet = mDataList;

        notifyItemChanged(mPosition);
    }

    /**
     * Fields are package-private so the presenter in this package can flip the flags directly.
     */
    public static class Helper {
        FileDataManager.FileType Type;
        String Url;
        boolean checkStatus; // 點選狀態
        boolean showCheck; // 顯示選項
        public Helper(@NonNull boolean checkStatus, @NonNull FileDataManager.FileType type,
                      @NonNull String url,@NonNull boolean showCheck) {
            this.checkStatus = checkStatus;
            this.Type = type;
            this.Url = url;
            this.showCheck = showCheck;
        }

        public String getUrl() {
            return Url;
        }
    }

    /**
     * Callbacks the presenter uses to open an item by path and to push its edited list back for a
     * full or one-position refresh.
     */
    public interface Adapter_PresenterListener {
        void showVideoContent(String url);

        void showImageContent(String url);

        void refreshAdapter(ArrayList<Helper> mDataSet);

        void refreshAdapter(ArrayList<Helper> mDataSet, int mPosition);
    }
}
