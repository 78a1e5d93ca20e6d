/*
 * Shows a yes/no confirmation for resetting the app plus a back button, driven by raw touch
 * events. A press plays a click sound and shows the touched control's pressed image; the release
 * restores it and either calls the presenter's doReset (yes) or pops the back stack (no, back).
 * The presenter must be injected through setPresenter before onActivityCreated, which calls its
 * start, and onDestroy calls its destroy.
 */
package com.telteno.care2.pages.reset;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telteno.care2.R;
import com.telteno.care2.abstraction.BaseFragment;
import com.telteno.care2.abstraction.Contract;
import com.telteno.care2.abstraction.OnFragmentInteractionListener;
import com.telteno.care2.module.VoiceManager;

public class ResetFragment extends BaseFragment<OnFragmentInteractionListener.Base> implements ResetContract.View, View.OnTouchListener {

    public static final String EXTRA_RESULT = "com.telteno.care2.pages.reset.ResetFragment.EXTRA_RESULT";
    private final String TAG = getClass().getSimpleName().toString();
    private ResetContract.Presenter mPresenter;
    private Context mContext;

    private TextView mYES, mNO;
    private ImageButton mReturn;

    public static ResetFragment newInstance() {
        return new ResetFragment();

    }

    public ResetFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_reset, container, false);
        initViews(layout);
        setListeners();
        return layout;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the click sound played in onTouch.
        this.mContext = context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mPresenter is null here unless setPresenter was earlier given a ResetContract.Presenter.
        mPresenter.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.destroy();
    }

    private void initViews(View layout) {

        mYES = (TextView) layout.findViewById(R.id.Reset_YES);
        mNO = (TextView) layout.findViewById(R.id.Reset_NO);
        mReturn = (ImageButton) layout.findViewById(R.id.Reset_Return);

    }

    private void setListeners() {
        mYES.setOnTouchListener(this);
        mNO.setOnTouchListener(this);
        mReturn.setOnTouchListener(this);

    }

    @Override
    public boolean setPresenter(Contract.Presenter presenter) {
        boolean isPresenterSet;
        // Accepts only a ResetContract.Presenter; any other type returns false and leaves the
        // current presenter in place.
        if (isPresenterSet = (presenter instanceof ResetContract.Presenter)) {
            mPresenter = (ResetContract.Presenter) presenter;
        }
        return isPresenterSet;
    }

    @Override
    public void returnLastPage() {
        // Returns by popping the top entry of this fragment manager's back stack.
        getFragmentManager().popBackStack();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every press on any of the three controls plays the click sound before its own handling.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                VoiceManager.clickVoice(mContext);
                break;
        }
        switch (v.getId()) {
            case R.id.Reset_YES:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mYES.setBackgroundResource(R.drawable.icon_style_down_yellow);

                        break;
                    // The action runs on any ACTION_UP, with no check that the finger is still
                    // over the button.
                    case MotionEvent.ACTION_UP:
                        mYES.setBackgroundResource(R.drawable.icon_style_up_grey);

                        mPresenter.doReset();

                        break;
                }
                break;

            case R.id.Reset_NO:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mNO.setBackgroundResource(R.drawable.icon_style_down_yellow);

                        break;
                    case MotionEvent.ACTION_UP:
                        mNO.setBackgroundResource(R.drawable.icon_style_up_grey);

                        returnLastPage();
                        break;
                }
                break;

            case R.id.Reset_Return:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mReturn.setImageResource(R.drawable.return_press);
                        break;
                    case MotionEvent.ACTION_UP:
                        mReturn.setImageResource(R.drawable.return_btn);
                        returnLastPage();
                        break;
                }
                break;
        }

        // Consuming the event is what keeps ACTION_UP coming after ACTION_DOWN; returning false on
        // the press would stop the gesture's later events.
        return true;
    }
}
