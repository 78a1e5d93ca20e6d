/*
 * Shows one image file, whose URL arrives in the fragment arguments, in a zoomable view, and
 * leaves the page at once when that URL is empty. While started, it hands its main-looper handler
 * to the hosting PlayBackActivity, which sends it return and delete codes. A delete code opens the
 * activity's delete prompt for the shown URL, and confirming it pops this page. The host must be a
 * PlayBackActivity, because the context taken in onCreateView is cast to it. A presenter must be
 * accepted through setPresenter before onDestroy, which calls destroy on it.
 */
package com.telteno.care2.pages.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.telteno.care2.R;
import com.telteno.care2.abstraction.BaseFragment;
import com.telteno.care2.abstraction.Contract;
import com.telteno.care2.abstraction.OnFragmentInteractionListener;
import com.telteno.care2.module.FileDataManager;
import com.telteno.care2.pages.playback.PlayBackActivity;

/**
 * @explain A simple {@link Fragment} subclass.
 */
public class ImageFragment extends BaseFragment<OnFragmentInteractionListener.Base>
        implements ImageContract.View{
    private final String TAG = getClass().getSimpleName().toString();
    /**
     * Argument key under which the caller stores the image URL read in onActivityCreated.
     */
    public static final String EXTRA_RESULT = "com.telteno.care2.pages.image.ImageFragment.EXTRA_RESULT";

    /**
     * URL of the shown image, also passed to the delete prompt.
     */
    private String mFileUrl;
    private SubsamplingScaleImageView mContentRecipient;
    private Context mContext;

    private ImageContract.Presenter mPresenter;

    public static ImageFragment newInstance() {
        return new ImageFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_image, container, false);
        // The container's context is later cast to PlayBackActivity, so this fragment only works
        // inside that activity's layout.
        mContext = container.getContext();

        // Views must exist here because onActivityCreated, which runs later, calls showImage on
        // them.
        initViews(layout);
        setListeners();

        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String result = getArguments().getString(EXTRA_RESULT);
        // A missing or empty URL leaves nothing to show, so the page is popped instead.
        if (TextUtils.isEmpty(result)) {
            returnLastPage();
            return;
        }
        mFileUrl = result;
        showImage(mFileUrl);
    }

    @Override
    public void onStart() {
        // Registering on every start makes the activity send its return and delete messages to
        // this fragment.
        super.onStart();
        ((PlayBackActivity)mContext).setHandler(mHandler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.destroy();
    }

    // Message codes sent by PlayBackActivity through the registered handler
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // Return leaves the page and delete opens the delete prompt for the shown file;
                // any other code is ignored.
                case PlayBackActivity.MSG_RETURN_EVENT:
                    returnLastPage();
                    break;
                case PlayBackActivity.MSG_DELETE_EVENT:
                    showDeleteDialog();
                    break;
            }
        }
    };

    private void initViews(View layout) {
        mContentRecipient = (SubsamplingScaleImageView)layout.findViewById(R.id.Image_ContentRecipient);
        // Limits how far the user can zoom in to a scale of 5.
        mContentRecipient.setMaxScale(5.0f);
    }

    private void setListeners() {
    }

    /**
     * Closing the activity's delete prompt as well means a return message that arrives while the
     * prompt is open dismisses both.
     */
    private void returnLastPage() {
        getFragmentManager().popBackStack();
        ((PlayBackActivity)mContext).closeDeleteDialog();
    }

    private void showImage(String url) {
        mContentRecipient.setImage(ImageSource.uri(url));
    }

    public void showDeleteDialog() {
        // After confirm the page is left, since its file was the delete target; cancel keeps the
        // image shown.
        FileDataManager.ActionListeners listeners = new FileDataManager.ActionListeners(){

            @Override
            public void afterConfirm() {
                returnLastPage();
            }

            @Override
            public void afterCancel() {

            }
        };
        ((PlayBackActivity)mContext).showDeleteDialog(mFileUrl, listeners);
    }

    @Override
    public boolean setPresenter(Contract.Presenter presenter) {
        boolean ret =false;
        // Only an ImageContract.Presenter is accepted; any other object, or null, returns false
        // and keeps the previous presenter.
        if (presenter instanceof ImageContract.Presenter) {
            mPresenter = (ImageContract.Presenter) presenter;
            ret = true;
        }
        return ret;
    }
}
