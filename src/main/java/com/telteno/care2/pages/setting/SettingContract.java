/*
 * Pairs the settings screen's view and presenter: the presenter pushes label text and menu titles
 * into the View, and the View forwards taps and returns from system screens to the Presenter's
 * action and refresh methods.
 */
package com.telteno.care2.pages.setting;

import android.content.Context;

import com.telteno.care2.abstraction.Contract;

import org.json.JSONObject;

public interface SettingContract {

    interface View extends Contract.View {
    	Context getContext();
    	void setMenuLang(JSONObject obj);
    	void setUserValue(String value);
    	void setWifiValue(String value);
    	void setLangValue(String value);
    	void setDateValue(String value);
    	
    }

    interface Presenter extends Contract.Presenter {
    	void doAddUser();
    	void doLangSelect();
    	void showWifiSelectResult();
    	void showDateSelectResult();
    }
}
