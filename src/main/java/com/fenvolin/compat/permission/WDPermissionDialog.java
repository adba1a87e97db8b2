/*
 * A DialogFragment whose text and listeners are set through chained setters, then read once when
 * the framework calls onCreateDialog to build an AlertDialog. The positive button is always added;
 * the negative one only when its text is set. All values live only in instance fields, so they
 * must be set on the same instance that is shown, before show runs.
 */
package com.fenvolin.compat.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * The permission tips dialog: a title, a message and up to two buttons.
 */
public class WDPermissionDialog extends DialogFragment {

    private String title;
    private String message;
    private String positiveText;
    private String negativeText;
    private PositiveClickListener positiveListener;
    private NegativeClickListener negativeListener;

    /**
     * Plain constructor; everything is supplied afterwards through the setters.
     */
    public static WDPermissionDialog newInstance() {
        return new WDPermissionDialog();
    }

    public WDPermissionDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public WDPermissionDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public WDPermissionDialog setPositiveText(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public WDPermissionDialog setNegativeText(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    public WDPermissionDialog setPositiveListener(PositiveClickListener listener) {
        this.positiveListener = listener;
        return this;
    }

    public WDPermissionDialog setNegativeListener(NegativeClickListener listener) {
        this.negativeListener = listener;
        return this;
    }

    /**
     * Shows only when the activity exists and is not finishing; otherwise nothing is shown and no
     * listener ever fires. Uses the platform FragmentManager under one fixed tag.
     */
    public void show(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            show(activity.getFragmentManager(), "wd_permission_dialog");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Null title or message go straight to the builder; the positive button is added even when
        // positiveText is null.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (positiveListener != null) {
                            // which is the platform's button constant, passed on unchanged.
                            positiveListener.onClick(which);
                        }
                    }
                });
        // A null negativeText gives a single-button dialog, and the negative listener is then
        // never called.
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (negativeListener != null) {
                        negativeListener.onClick(which);
                    }
                }
            });
        }
        return builder.create();
    }

    /**
     * Receives the clicked button's id from DialogInterface.
     */
    public interface PositiveClickListener {
        void onClick(int witch);
    }

    public interface NegativeClickListener {
        void onClick(int witch);
    }
}
