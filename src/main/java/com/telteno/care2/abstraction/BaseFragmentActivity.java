package com.telteno.care2.abstraction;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.telteno.care2.constants.Page;
import com.telteno.care2.utils.ActivityUtils;

import java.lang.ref.WeakReference;

/**
 * Activity that shows pages (fragment + presenter) in one container; the first page goes on the
 * back stack too, so a back stack of 1 means "on the first page".
 */
public abstract class BaseFragmentActivity extends AppCompatActivity implements OnFragmentInteractionListener.Base {

    protected abstract Page onCreateFirstPage();

    protected abstract int getFragmentsContainerId();

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Subclasses set their content view in onCreate, so the container exists by now; after a
        // restore the fragment manager brings the pages back itself.
        if (savedInstanceState == null) {
            switchFragment(onCreateFirstPage(), true);
        }
    }

    @Override
    public void switchFragment(Page page, boolean addToBackStack) {
        BaseFragment<?> fragment = page.newFragment();
        BasePresenter presenter = page.newPresenter();
        fragment.setPresenter(presenter);
        presenter.setView(fragment);
        // The data belongs to this switch only: the enum constant is shared by later switches.
        Bundle data = page.getData();
        page.setData(null);
        fragment.setArguments(data != null ? data : new Bundle());
        ActivityUtils.replaceWithFragment(getSupportFragmentManager(), fragment, getFragmentsContainerId(),
                page.name(), addToBackStack);
    }

    protected void onHandleMessage(Message msg) {
    }

    /**
     * Sets the window brightness (0..1); 0 or less hands it back to the system. Returns the
     * brightness as a percentage, 0 when the system decides.
     */
    protected int setBrightness(float brightness) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = brightness > 0 ? Math.min(brightness, 1f)
                : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(lp);
        return Math.round(Math.max(lp.screenBrightness, 0f) * 100);
    }

    /**
     * Main-thread handler that passes its messages to the activity's onHandleMessage while the
     * activity is still referenced.
     */
    public static class UIHandler extends Handler {
        private final WeakReference<BaseFragmentActivity> mActivity;

        public UIHandler(BaseFragmentActivity activity) {
            super(Looper.getMainLooper());
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseFragmentActivity activity = mActivity.get();
            if (activity != null) {
                activity.onHandleMessage(msg);
            }
        }
    }
}
