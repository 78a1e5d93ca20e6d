package com.telteno.care2.abstraction;

import android.support.v4.app.Fragment;

/**
 * Page fragment; T is the interface its host activity implements.
 */
public abstract class BaseFragment<T> extends Fragment implements Contract.View {

    @SuppressWarnings("unchecked")
    protected T getInteractionListener() {
        return (T) getActivity();
    }

    @Override
    public boolean isActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }
}
