/*
 * Stand-in for MaterialDialog (not served here): its Builder shows a plain AlertDialog with the
 * title, the content, one positive button that closes it, and the background colour.
 */
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Built on the platform AlertDialog here, not the library's own Material-styled dialog layout.
 */
public class MaterialDialog extends AlertDialog {

    private MaterialDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final MaterialDialog dialog;
        private int backgroundColorRes = 0;

        public Builder(Context context) {
            dialog = new MaterialDialog(context);
        }

        public Builder title(CharSequence title) {
            dialog.setTitle(title);
            return this;
        }

        public Builder content(CharSequence content) {
            dialog.setMessage(content);
            return this;
        }

        public Builder positiveText(CharSequence text) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, text, (DialogInterface.OnClickListener) null);
            return this;
        }

        public Builder backgroundColorRes(int colorRes) {
            backgroundColorRes = colorRes;
            return this;
        }

        public MaterialDialog show() {
            dialog.show();
            if (backgroundColorRes != 0) {
                dialog.getWindow().setBackgroundDrawableResource(backgroundColorRes);
            }
            return dialog;
        }
    }
}
