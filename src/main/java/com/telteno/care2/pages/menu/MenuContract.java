/*
 * Declares the menu presenter and view roles; the view must also supply a Context.
 */
package com.telteno.care2.pages.menu;

import android.content.Context;

import com.telteno.care2.abstraction.Contract;

public interface MenuContract {
	
	interface Presenter extends Contract.Presenter {
		
	}

	interface View extends Contract.View {
		public Context getContext();
	}

}
