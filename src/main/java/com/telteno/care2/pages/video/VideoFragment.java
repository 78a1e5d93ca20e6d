/*
 * Plays one media file whose URL arrives in the fragment arguments under EXTRA_RESULT, and returns
 * to the previous page when that URL is empty. The URL goes through loadVideoView into the
 * VideoView, and the prepared listener adopts that view's MediaPlayer so that the tap-to-pause
 * area, the pause and play images and the completion listener all drive one player. The hosting
 * PlayBackActivity receives mHandler in onStart and posts delete and return messages to it. A
 * confirmed delete and a return both pop the back stack and close the activity's delete dialog.
 */
package com.telteno.care2.pages.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.telteno.care2.R;
import com.telteno.care2.abstraction.BaseFragment;
import com.telteno.care2.abstraction.Contract;
import com.telteno.care2.abstraction.OnFragmentInteractionListener;
import com.telteno.care2.module.FileDataManager;
import com.telteno.care2.pages.playback.PlayBackActivity;
import com.telteno.care2.utils.Debug;

public class VideoFragment extends BaseFragment<OnFragmentInteractionListener.Base> implements VideoContract.View {
    /**
     * Argument key for the URL of the file to play; onActivityCreated reads it through
     * getArguments(), so arguments must be set before the fragment is shown.
     */
    public static final String EXTRA_RESULT = "com.telteno.care2.pages.video.VideoFragment.EXTRA_RESULT";
    private final String TAG = getClass().getSimpleName().toString();

    private VideoContract.Presenter mPresenter;
    private VideoView mContentRecipient;
    private FrameLayout mContentRecipientParent;
    private Context mContext;
    /**
     * Set from the arguments and reused by showDeleteDialog to tell the activity which file to
     * delete.
     */
    private String mFileUrl;

    private MediaPlayer mediaPlayer;
    private ImageView mContentPause, mContentPlay;

    public static VideoFragment newInstance() {
        return new VideoFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_video, container, false);
        // The container's context is later cast to PlayBackActivity in onStart, returnLastPage and
        // showDeleteDialog, so this fragment expects that activity as its host.
        mContext = container.getContext();
        initViews(layout);
        // setListeners must follow initViews because it registers listeners on the views found
        // there.
        setListeners();

        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Arguments must already be set on the fragment, since getArguments() is used without a
        // null check.
        String result = getArguments().getString(EXTRA_RESULT);
        // A null or empty URL leaves nothing to play, so the page pops itself instead of loading.
        if (TextUtils.isEmpty(result)) {
            returnLastPage();
            return;
        }

        mFileUrl = result;
        loadVideoView(mFileUrl);
    }

    @Override
    public void onStart() {
        // After the base start, the handler is handed to the host activity, so its delete and
        // return messages reach this fragment each time it starts.
        super.onStart();
        ((PlayBackActivity) mContext).setHandler(mHandler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases whichever player was stored last and then tears down the presenter; mPresenter
        // must have been set through setPresenter first.
        if (mediaPlayer != null) mediaPlayer.release();
        mPresenter.destroy();
    }

    private void initViews(View layout) {
        mContentRecipient = (VideoView) layout.findViewById(R.id.Video_ContentRecipient);
        mContentRecipientParent = (FrameLayout) layout.findViewById(R.id.Video_ContentRecipientParent);

        mContentPause = (ImageView) layout.findViewById(R.id.Video_ContentPause);
        mContentPlay = (ImageView) layout.findViewById(R.id.Video_ContentPlay);
    }

    private void setListeners() {
        // This player is released and replaced by the VideoView's own player in onPrepared. The
        // controls and onDestroy act on whichever one is stored last.
        mediaPlayer = new MediaPlayer();
        mContentRecipient.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The placeholder is released only when it differs from the VideoView's own
                // player, so a second prepare with the same player does not release the one about
                // to start.
                if (mediaPlayer != mp) mediaPlayer.release();
                mediaPlayer = mp;
                mediaPlayer.start();
            }
        });

        // Tapping the video area pauses playback and shows the pause image; tapping that image
        // resumes playback and hides it again.
        mContentRecipientParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                    // The pause image is shown whether or not the player was playing.
                    mContentPause.setVisibility(View.VISIBLE);
                }
            }
        });

        mContentPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                    mContentPause.setVisibility(View.GONE);
                }
            }
        });

        // The play image is made visible only by onCompletion, so this restarts playback from the
        // position the completion handler rewound to.
        mContentPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null) {
                    mContentPlay.setVisibility(View.GONE);
                    mediaPlayer.start();
                }
            }
        });

        mContentRecipient.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                Debug.d(TAG, "VideoView onCompletion");
                // A leftover pause image is hidden so that only the play image remains once the
                // clip ends.
                if (mContentPause.getVisibility() == View.VISIBLE) {
                    mContentPause.setVisibility(View.GONE);
                }

                if (mediaPlayer != null) {
                    // Rewinds to zero so that tapping the play image replays the clip from the
                    // start.
                    mediaPlayer.seekTo(0);
                    mContentPlay.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    @Override
    public boolean setPresenter(Contract.Presenter presenter) {
        boolean ret = false;
        // Only presenters for this page are accepted; any other Contract.Presenter is ignored and
        // false is returned.
        if (presenter instanceof VideoContract.Presenter) {
            mPresenter = (VideoContract.Presenter) presenter;
            ret = true;
        }
        return ret;
    }

    /**
     * Runs on the main looper, so dialog and back-stack work posted by the activity happens on the
     * UI thread; unknown message codes are ignored.
     */
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PlayBackActivity.MSG_DELETE_EVENT:
                    showDeleteDialog();
                    break;
                case PlayBackActivity.MSG_RETURN_EVENT:
                    returnLastPage();
                    break;
                default:
                    break;
            }
        }
    };

    public void returnLastPage() {
        // Pops this page and then closes the activity's delete dialog, which also covers the
        // return after a confirmed delete.
        getFragmentManager().popBackStack();
        ((PlayBackActivity) mContext).closeDeleteDialog();
    }

    public void loadVideoView(String url) {
        // Loads the URI into the VideoView and starts it; the prepared listener starts the adopted
        // player again once preparation ends.
        Uri uri = Uri.parse(url);
        mContentRecipient.setVideoURI(uri);
        mContentRecipient.start();
        mContentRecipient.requestFocus();
    }

    /**
     * Show delete  dialog
     */
    public void showDeleteDialog() {
        ((PlayBackActivity) mContext).showDeleteDialog(mFileUrl, new FileDataManager.ActionListeners() {
            @Override
            public void afterConfirm() {
                // After a confirmed delete the page is left; a cancel keeps the video open.
                returnLastPage();
            }

            @Override
            public void afterCancel() {
            }
        });
    }
}
