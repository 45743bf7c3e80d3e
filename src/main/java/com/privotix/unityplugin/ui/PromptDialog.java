/*
 * The message, button text, listener and animation choice are kept in fields, and only show builds
 * the AlertDialog from them. The setters must therefore come before show, and later changes do not
 * reach a dialog already on screen. Back and outside taps cannot cancel the dialog, so it closes
 * only through its button or dismiss.
 */
package com.privotix.unityplugin.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** A message dialog with one positive button, set up through chained calls. */
public class PromptDialog {
    private final Context mContext;
    private boolean mAnimationEnable = false;
    /**
     * Holds 0 until set; show resolves it as a string resource, so it must name a valid one by
     * then.
     */
    private int mContentTextId = 0;
    private int mPositiveTextId = 0;
    private OnPositiveListener mPositiveListener = null;
    /**
     * Null until show, so dismiss does nothing before then.
     */
    private AlertDialog mDialog = null;

    public PromptDialog(Context context) {
        mContext = context;
    }

    /** Every type shows the same plain message dialog. */
    public PromptDialog setDialogType(int type) {
        return this;
    }

    public PromptDialog setAnimationEnable(boolean enable) {
        mAnimationEnable = enable;
        return this;
    }

    public PromptDialog setContentText(int resId) {
        mContentTextId = resId;
        return this;
    }

    public PromptDialog setPositiveListener(int textResId, OnPositiveListener listener) {
        mPositiveTextId = textResId;
        mPositiveListener = listener;
        return this;
    }

    public void show() {
        mDialog = new AlertDialog.Builder(mContext)
                .setMessage(mContentTextId)
                .setCancelable(false)
                .setPositiveButton(mPositiveTextId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mPositiveListener != null)
                            mPositiveListener.onClick(PromptDialog.this);
                    }
                })
                .create();
        // The window exists once create has run, so the animation can be set before the dialog is
        // shown.
        if (mAnimationEnable)
            mDialog.getWindow().setWindowAnimations(android.R.style.Animation_Dialog);
        mDialog.show();
    }

    public void dismiss() {
        if (mDialog != null)
            mDialog.dismiss();
    }

    /**
     * Receives the PromptDialog whose button was clicked.
     */
    public interface OnPositiveListener {
        void onClick(PromptDialog dialog);
    }
}
