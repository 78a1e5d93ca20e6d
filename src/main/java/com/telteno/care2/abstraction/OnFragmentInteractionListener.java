package com.telteno.care2.abstraction;

import com.telteno.care2.constants.Page;

/**
 * Implemented by the activities that host page fragments.
 */
public interface OnFragmentInteractionListener {

    interface Base {
        void switchFragment(Page page, boolean addToBackStack);
    }
}
