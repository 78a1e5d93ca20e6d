/*
 * Pairs the playback view and presenter: the presenter loads files and passes them to setFileSet,
 * and the view supplies the Context used to find them.
 */
package com.telteno.care2.pages.playback;

import android.content.Context;

import com.telteno.care2.abstraction.Contract;
import com.telteno.care2.pages.playback.helpers.RecycleViewAdapter;

import java.util.ArrayList;

public interface PlayBackContract {

    interface View extends Contract.View {

    	Context getContext();
        void setFileSet(ArrayList<RecycleViewAdapter.Helper> mDataSet);
        
    }

    interface Presenter extends Contract.Presenter {
   
        void doLoadFiles();
   
    }
}
