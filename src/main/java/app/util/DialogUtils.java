/*
 * Builds and shows standard dialogs: alert and confirm dialogs with optional positive and neutral
 * buttons, a list picker and a progress dialog. Convenience methods forward to showAlertDialog
 * with defaults, and button clicks are passed on to the caller's listeners.
 */
package app.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.widget.ArrayAdapter;

import com.wellelio.mittkorkort.R;

import java.util.ArrayList;

public class DialogUtils {
    public static AlertDialog showAlertDialog(Context context, String title, String message, String positive, String neutral, boolean isHtml, ButtonListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(isHtml ? Html.fromHtml(message) : message);
        // A null positive label is replaced by the string resource, so a positive button is shown
        // even when the caller passes none.
        if (positive == null) {
            positive = context.getString(R.string.Ok);
        }
        if (positive != null) {
            builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The listener is optional; without it the buttons only close the dialog.
                    if (listener != null) {
                        listener.onPositive();
                    }
                }
            });
        }

        if (neutral != null) {
            builder.setNeutralButton(neutral, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onNeutral();
                    }
                }
            });
        }
        // show() both creates and displays the dialog and returns it so the caller can dismiss it
        // later.
        return builder.show();
    }

    public static AlertDialog showListDialog(Context context, String title, ArrayList<String> items, boolean showNegative, final ItemSelectListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                android.R.layout.select_dialog_item);
        for (String item : items) {
            adapter.add(item);
        }

        // With showNegative a Cancel button dismisses the dialog; otherwise the dialog is only
        // marked cancelable, so the back key closes it.
        if (showNegative) {
            builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            builder.setCancelable(true);
        }

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {
                // The item text is read from the adapter at the clicked position, and the listener
                // gets the text first and then the index.
                String item = adapter.getItem(position);
                if (listener != null) {
                    listener.onItemSelected(item);
                    listener.onItemClick(position);
                }
            }
        });
        return builder.show();
    }

    public static AlertDialog showMessage(Context context, String message) {
        // An empty title, no custom buttons and no listener: the dialog shows the message with the
        // default positive button.
        return showConfirmDialog(context, "", message, null, null, null);
    }

    public static AlertDialog showConfirmDialog(Context context, String title, String message, String positive, String neutral, ButtonListener listener) {
        return showAlertDialog(context, title, message, positive, neutral, false, listener);
    }

    public static AlertDialog showHtmlMessage(Context context, String message, boolean isHtml) {
        // Same as showMessage, but the message can be rendered as HTML.
        return showAlertDialog(context, "", message, null, null, isHtml, null);
    }

    public static Dialog showProgressDialog(Context context, String title, String msg, boolean cancellable) {
        Dialog dialog = null;
        // Indeterminate progress dialog; the flag decides whether the user can cancel it.
        try {
            dialog = ProgressDialog.show(context, title,
                    msg, true, cancellable);
        } catch (Exception e) {
            // no dialog is returned when it cannot be shown
        }
        // Null when showing failed, so callers must check before dismissing.
        return dialog;
    }

    public interface ButtonListener {
        void onPositive();

        void onNeutral();
    }

    public interface ItemSelectListener {
        void onItemSelected(String item);
        void onItemClick(int index);

    }
}
