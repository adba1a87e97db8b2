/*
 * Lets LoadingDialog be shown through a fragment manager, with a new LoadingDialog built each time
 * onCreateDialog runs.
 */
package com.jalnelix.sword.host.view.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class LoadingDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new LoadingDialog(getActivity());
    }
}
