package com.jalnelix.sword.keyboard.business.skin;

import android.content.Context;
import android.view.View;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.SpecialCommandManager;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.keyboard.WDIMEService;
import com.jalnelix.sword.keyboard.view.frame.layout.WDIMELayout;

public class WDIMESkinSwitchView extends WDIMELayout {


    public WDIMESkinSwitchView(Context context) {
        super(context);
        setupViews();
    }

    private void setupViews(){
        // Inflates view_skin_switch into this layout itself, so both button ids looked up below
        // must exist in that layout; otherwise findViewById returns null and setting the listener
        // throws.
        inflate(getContext(), R.layout.view_skin_switch, this);
        findViewById(R.id.ime_switch_skin_default).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SpecialCommandManager.handleCommand(getContext(), "ime://skin?res=base_skin");
                // Runs after the skin command, returning the keyboard to its default panel; the
                // click is tracked last.
                WDIMEService.getInstance().onStateChanged();
                AnalyticsManager.trackClick("skin_switch_to_default");
            }
        });
        findViewById(R.id.ime_switch_skin_night).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same three-step order as the default button, but the command points at a zip
                // under assets instead of a named resource.
                SpecialCommandManager.handleCommand(getContext(), "ime://skin?assets=qualator_skin/skin_black.zip");
                WDIMEService.getInstance().onStateChanged();
                AnalyticsManager.trackClick("skin_switch_to_night");
            }
        });
    }
}
