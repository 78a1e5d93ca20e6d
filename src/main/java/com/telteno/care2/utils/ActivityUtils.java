package com.telteno.care2.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class ActivityUtils
{

    /**
     * Replace current fragment with a new fragment and add it to backstack.
     */
    public static void replaceWithFragment(FragmentManager fragmentManager, Fragment fragment, int containerId,
            String tag)
    {
        boolean addToBackStack = true;
        replaceWithFragment(fragmentManager, fragment, containerId, tag, addToBackStack);
    }

    /**
     * Replace current fragment with new fragment and add it to stack, depending on your requirement
     */
    public static void replaceWithFragment(FragmentManager fragmentManager, Fragment fragment, int containerId,
            String tag, boolean addToBackStack)
    {
        // A null manager or fragment makes the call a no-op, and nothing is committed.
        if (fragmentManager == null || fragment == null)
            return;

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.replace(containerId, fragment, tag);

        // The back-stack entry is added only when getFragments() returns a non-null list.
        // Otherwise the replace is committed with no back-stack entry.
        if (fragmentManager.getFragments() != null)
        {
            if (addToBackStack)
                transaction.addToBackStack(null);
        }

        transaction.commit();
    }
}
