/*
 * Shows a managed dialog through the Bundle forms of onCreateDialog and onPrepareDialog, called by
 * reflection by name, then calls show() on the result. AlbumTest uses it to reach the image grid's
 * delete confirm.
 */
package com.jalnelix.sword.host.business;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The managed dialog Activity.showDialog(id, args) shows on Android: onCreateDialog(id, args),
 * onPrepareDialog(id, dialog, args), show. Robolectric's showDialog asks onCreateDialog(id) only,
 * so a screen that overrides the form with args shows nothing under it.
 */
public class AndroidDialogs {

    public static Dialog show(Activity activity, int id, Bundle args) {
        Dialog dialog = ReflectionHelpers.callInstanceMethod(activity, "onCreateDialog",
                ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, args));
        // The Dialog just created is passed to the prepare step, as the platform passes it, so
        // per-show setup runs before it appears.
        ReflectionHelpers.callInstanceMethod(activity, "onPrepareDialog", ClassParameter.from(int.class, id),
                ClassParameter.from(Dialog.class, dialog), ClassParameter.from(Bundle.class, args));
        dialog.show();
        return dialog;
    }
}
