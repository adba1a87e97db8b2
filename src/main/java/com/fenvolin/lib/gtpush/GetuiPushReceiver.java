/*
 * Receives push broadcasts and routes them by the integer "action" extra. A payload action turns
 * the byte array into a string and passes it to PushHelper.dispatchMessage. The two client-id
 * actions pass a non-empty "clientid" string to PushHelper.updateToken.
 */
package com.fenvolin.lib.gtpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.lib.push.PushConstants;
import com.fenvolin.lib.push.PushHelper;

public class GetuiPushReceiver extends BroadcastReceiver {
    private final static Logger LOG = LoggerFactory.create("push");
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Intents without extras are ignored.
        if (bundle == null) {
            return;
        }
        String token;
        byte[] payload;
        // A missing "action" reads as 0, and 0 or any other unlisted value matches no case, so
        // nothing happens.
        switch (bundle.getInt("action")) {
            // message payload
            case 10001:
                payload =bundle.getByteArray("payload");
                if (payload != null){
                    // The bytes are decoded with the platform default charset. A null payload is
                    // skipped without dispatching anything.
                    token = new String(payload);
                    PushHelper.dispatchMessage(context, PushConstants.PushType.GETUI, token, false);
                }
                break;

            // client id
            case 10002:
            case 10005:
                token = bundle.getString("clientid");
                if(!TextUtils.isEmpty(token)){
                    PushHelper.updateToken(context, PushConstants.PushType.GETUI, token);
                    LOG.error("receive push token\uff1a[" + token + "]");
                }
                break;
        }
    }
}
