/*
 * Keeps the selection state of the playback grid: it holds the same Helper list as the adapter,
 * changes each entry's showCheck and checkStatus flags in bulk or on a click, and asks its
 * Adapter_PresenterListener to refresh. setItemDataSet has to be called before the bulk methods,
 * getItemDataChecked or a click, because each of them walks mDataSet. In selection mode a
 * thumbnail click toggles that item; otherwise it opens the item as a video or an image.
 */
package com.telteno.care2.pages.playback.helpers;

import android.view.View;

import com.telteno.care2.R;
import com.telteno.care2.utils.Debug;

import java.util.ArrayList;

public class RecycleViewPresenter implements View.OnClickListener {
    private final String TAG = getClass().getSimpleName().toString();
    private RecycleViewAdapter.Adapter_PresenterListener adapterPresenter;
    private ArrayList<RecycleViewAdapter.Helper> mDataSet;

    public RecycleViewPresenter(RecycleViewAdapter.Adapter_PresenterListener inPresenter) {
        this.adapterPresenter = inPresenter;
    }

    /**
     * Stored by reference; every refresh passes this same list back to the listener.
     */
    public void setItemDataSet(ArrayList<RecycleViewAdapter.Helper> mDataSet) {
        this.mDataSet = mDataSet;
    }

    /**
     * Enters selection mode with every item shown as checked.
     */
    public void showAllChecked() {
        for(RecycleViewAdapter.Helper item : mDataSet) {
            item.showCheck = true;
            item.checkStatus = true;
        }

        adapterPresenter.refreshAdapter(mDataSet);
    }

    /**
     * Enters selection mode with every item unchecked.
     */
    public void showAllUnCheck() {
        for(RecycleViewAdapter.Helper item : mDataSet) {
            item.showCheck = true;
            item.checkStatus = false;
        }

        adapterPresenter.refreshAdapter(mDataSet);
    }

    /**
     * Leaves selection mode, hiding the icons and clearing all checks so none carry over.
     */
    public void hideCheckStatus() {
        for(RecycleViewAdapter.Helper item : mDataSet) {
            item.showCheck = false;
            item.checkStatus = false;
        }

        adapterPresenter.refreshAdapter(mDataSet);
    }

    public ArrayList<RecycleViewAdapter.Helper> getItemDataSet() {
        return mDataSet;
    }

    /**
     * Builds a new list of the checked items in grid order; the Helper objects themselves are
     * shared, not copied.
     */
    public ArrayList<RecycleViewAdapter.Helper> getItemDataChecked() {
        ArrayList<RecycleViewAdapter.Helper> mCheckedSet;
        mCheckedSet = new ArrayList<>();

        for(RecycleViewAdapter.Helper item : mDataSet) {
            if (item.checkStatus) mCheckedSet.add(item);
        }

        return mCheckedSet;
    }

    @Override
    public void onClick(View v) {
        // The tag is the adapter position set in onBindViewHolder; views without one are ignored.
        Object tag = v.getTag();
        if (tag == null) return;

        int mPosition = (int) tag;
        // Guards against a position from an older bind after the list shrank, e.g. tag 5 with five
        // items is logged and dropped.
        if (mPosition >= mDataSet.size()) {
            Debug.d(TAG, String.format("%d", mPosition));
            Debug.d(TAG, "IndexOutOfBounds");
            return;
        }

        RecycleViewAdapter.Helper item = mDataSet.get(mPosition);
        // Only the thumbnail frame is handled; clicks from other ids go straight to the refresh.
        switch (v.getId()) {
            case R.id.PlayBack_Thumbnail:
                if (item.showCheck) {
                    item.checkStatus = !item.checkStatus;
                } else {
                    showItemContent(item);
                }
                break;
        }

        // Rebinds just the clicked position, which redraws the toggled check icon.
        adapterPresenter.refreshAdapter(mDataSet, mPosition);
    }

    private void showItemContent(RecycleViewAdapter.Helper item) {

        // Entries of type NONE or any other type open nothing.
        switch (item.Type) {
            case Video:
                adapterPresenter.showVideoContent(item.Url);
                break;
            case Image:
                adapterPresenter.showImageContent(item.Url);
                break;
        }
    }
}
