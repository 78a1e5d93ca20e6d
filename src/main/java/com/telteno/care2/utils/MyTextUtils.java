package com.telteno.care2.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

public class MyTextUtils
{
    private static final String FOLDER_NAME_RESTRICTED = "/\\:*?\"<>|";

    /**
     * Drops the characters a folder name cannot hold, and control characters; null keeps the
     * input as typed.
     */
    private static final InputFilter FOLDER_NAME_FILTER = new InputFilter()
    {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
        {
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; i++)
            {
                char c = source.charAt(i);
                if (FOLDER_NAME_RESTRICTED.indexOf(c) < 0 && !Character.isISOControl(c))
                    kept.append(c);
            }
            return kept.length() == end - start ? null : kept.toString();
        }
    };

    /**
     * The user name becomes a folder name, so input a folder name cannot hold is kept out.
     */
    public static void setEditTextInhibitRestrictUser(EditText editText)
    {
        editText.setFilters(new InputFilter[]{FOLDER_NAME_FILTER});
    }
}
