/*
 * Base activity that keeps its own destroyed flag for platforms without Activity.isDestroyed, and
 * closes the screen when the action bar's home item is selected.
 */
package com.fenvolin.compat;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import com.fenvolin.compat.permission.WDPermissionActivity;

public class BaseActivity extends WDPermissionActivity {

    /** 类名 */
    protected final String className = getClass().getName();

    private boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Set before the superclass call, so isDestroyed already answers true during teardown on
        // platforms below JELLY_BEAN_MR2.
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public boolean isDestroyed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return super.isDestroyed();
        } else {
            return destroyed;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // The home item is consumed here by returning true and finishing the activity; every other
        // item goes to the superclass, whose answer is returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
