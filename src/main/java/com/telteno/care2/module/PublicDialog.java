/*
 * Builds and shows AlertDialogs in one shared dark Holo theme and returns each shown dialog so
 * callers can dismiss it. The delete dialogs put delete on the negative button and cancel on the
 * positive one. The single-choice and custom-view dialogs ignore back presses and outside touches,
 * so the user must use a button or item.
 */
package com.telteno.care2.module;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;

import com.telteno.care2.R;

public class PublicDialog {
    private final static String COLOR_WHITE ="#FFFFFF";

    /**
     * Static and shared, so every dialog built here uses this theme.
     */
    private static int mTheme = AlertDialog.THEME_HOLO_DARK;

    public static AlertDialog showDeleteDialog(Context context, String MsgContent,
                                           DialogInterface.OnClickListener okListener,
                                           DialogInterface.OnClickListener cancelListener){

            // The title is always R.string.warning and only the message varies. The delete label
            // triggers okListener.
            AlertDialog mDialog = new AlertDialog.Builder(context,mTheme)
                .setTitle(R.string.warning)
                .setMessage(MsgContent)
                .setNegativeButton(R.string.delete, okListener)
                .setPositiveButton(R.string.cancel, cancelListener)
                .show();

            return mDialog;
    }

    /**
     * Same as the first overload but takes a title from the caller, as UserAccountManager's
     * delete-user dialog does.
     */
    public static AlertDialog showDeleteDialog(Context context, String title, String MsgContent,
                                           DialogInterface.OnClickListener okListener,
                                           DialogInterface.OnClickListener cancelListener){

        AlertDialog mDialog = new AlertDialog.Builder(context,mTheme)
                .setTitle(title)
                .setMessage(MsgContent)
                .setNegativeButton(R.string.delete, okListener)
                .setPositiveButton(R.string.cancel, cancelListener)
                .show();

        return mDialog;
    }

    public static AlertDialog showSingleChoiceDialog(Context context, int id, String [] items,
                                                 DialogInterface.OnClickListener singleChoseListener){

        AlertDialog mDialog = new AlertDialog.Builder(context,mTheme)
                .setTitle(id)
                .setSingleChoiceItems(items,-1,singleChoseListener)
                .setCancelable(false)
                .show();

        return mDialog;
    }

    public static AlertDialog showCustomViewDialog(Context context, View custview, String title, String potitive, String nagative,
                                                 DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener){

        // The passed view is painted white before being placed in the dark-themed dialog.
        custview.setBackgroundColor(Color.parseColor(COLOR_WHITE));

        AlertDialog mDialog = new AlertDialog.Builder(context,mTheme)
                .setTitle(title)
                .setView(custview)
                .setPositiveButton(potitive, okListener)
                .setNegativeButton(nagative, cancelListener)
                .setCancelable(false)
                .show();

        return mDialog;
    }
}
