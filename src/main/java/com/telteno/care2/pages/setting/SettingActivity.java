/*
 * Hosts the settings screen: fragments go into fragment_container, Page.SETTING is named as the
 * first page, and setBrightness(0) runs on every start rather than only on creation.
 */
package com.telteno.care2.pages.setting;

import android.content.Intent;
import android.os.Bundle;

import com.telteno.care2.R;
import com.telteno.care2.abstraction.BaseFragmentActivity;
import com.telteno.care2.constants.Page;
import com.telteno.care2.pages.menu.MenuActivity;

public class SettingActivity extends BaseFragmentActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
	}

	@Override
	protected void onStart() {
		super.onStart();
		setBrightness(0);
	}

	@Override
	protected Page onCreateFirstPage() {
		return Page.SETTING;
	}

	@Override
	protected int getFragmentsContainerId() {
		return R.id.fragment_container;
	}

	@Override
	public void onBackPressed() {
		// When exactly one back-stack entry remains, back opens MenuActivity and finishes this
		// activity instead of popping that entry; with more entries it falls through to the
		// default handling.
		if (getSupportFragmentManager().getBackStackEntryCount() == 1){
			Intent i = new Intent(SettingActivity.this, MenuActivity.class);
			startActivity(i);
			finish();
		}else{
			super.onBackPressed();
		}
	}
}
