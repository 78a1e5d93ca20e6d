// Stand-in for the UVC camera library's MessageDialogFragment: shows a message and, on OK, asks for
// the permissions it names.
package com.serenegiant.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

public class MessageDialogFragment extends DialogFragment {
    private static final String TAG = "MessageDialogFragment";

    public static MessageDialogFragment showDialog(FragmentActivity caller, int requestCode, int titleRes,
                                                   int messageRes, String[] permissions) {
        Bundle args = new Bundle();
        args.putInt("requestCode", requestCode);
        args.putInt("title", titleRes);
        args.putInt("message", messageRes);
        args.putStringArray("permissions", permissions);
        MessageDialogFragment dialog = new MessageDialogFragment();
        dialog.setArguments(args);
        dialog.show(caller.getSupportFragmentManager(), TAG);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getInt("title"))
                .setMessage(args.getInt("message"))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    // On OK this stub asks for the permissions itself. The library's dialog passes
                    // the user's choice to its host activity through a listener interface, and the
                    // host decides what to request.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Activity's own call: the support one refuses codes above 16 bits.
                        getActivity().requestPermissions(args.getStringArray("permissions"),
                                args.getInt("requestCode"));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
