/*
 * Window shown when the album has nothing to list. Its button calls the EmptyListener passed to
 * onShow, and that listener is held only while the window is shown.
 */
package com.jalnelix.sword.keyboard.business.album;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.jalnelix.sword.R;
import com.jalnelix.sword.keyboard.view.frame.window.WDIMEWindow;

public class WDIMEAlbumEmptyView extends WDIMEWindow<WDIMEAlbumEmptyView.EmptyListener> {
    public interface EmptyListener {
        void onEmptyAction();
    }

    private EmptyListener listener;
    public WDIMEAlbumEmptyView(Context context) {
        super(context);
    }

    public WDIMEAlbumEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WDIMEAlbumEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onInit() {
        // A clickable view consumes the touches it receives, so taps on this window do not reach
        // the views underneath.
        setClickable(true);

        WDIMEAlbumEmptyView.inflate(getContext(), R.layout.view_album_empty, this);
        findViewById(R.id.view_album_empty_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEmptyAction();
                }
            }
        });
    }

    @Override
    protected void onShow(EmptyListener initParam) {
        // initParam may be null, in which case the button does nothing.
        listener = initParam;
    }

    /**
     * The listener is dropped on hide, so the button does nothing until onShow runs again.
     */
    @Override
    protected void onHidden() {
        listener = null;
    }
}
