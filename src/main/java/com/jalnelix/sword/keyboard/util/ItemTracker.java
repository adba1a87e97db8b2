/*
 * Reports an item id and how many times it was sent to a tracking endpoint, asynchronously,
 * through a service interface built once for the class.
 */
package com.jalnelix.sword.keyboard.util;

import com.jalnelix.sword.common.util.log.Logger;
import com.jalnelix.sword.common.util.vap.SwordVapApi;
import com.jalnelix.sword.common.util.vap.VapCallback;
import com.jalnelix.sword.common.util.vap.request.TrackRequest;
import com.jalnelix.sword.common.util.vap.response.TrackResponse;
import com.qualator.network.vap.core.VapCore;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.error.VapError;

public class ItemTracker {

    private static final String TAG = "TAG";


    /**
     * Created once, when the class is first loaded, and shared by every call.
     */
    static SwordVapApi trackService = VapCore.getInstance().createService(SwordVapApi.class);

    /**
     * Sends the item id and the send count; results are only logged, so failures are
     * not retried or surfaced.
     */
    public static void trackItem(String itemId, int sendCount) {
        TrackRequest trackRequest = new TrackRequest();
        // Every request goes in the "item" group, and both values are sent as strings; sendCount 3
        // becomes "3".
        trackRequest.group = "item";
        trackRequest.put("itemId", itemId);
        trackRequest.put("sendCount",""+sendCount);
        // Returns without waiting; the callback handles the reply.
        trackService.trackItem(trackRequest, new VapCallback<TrackResponse>() {
            @Override
            public void onSuccess(TrackResponse trackResponse) {
                Logger.debug(TAG, "onSuccess trackResponse:" + trackResponse);
            }

            @Override
            public void onFailure(Status status, VapError vapError) {
                Logger.debug(TAG, "onFail:" + status);
            }
        });
    }
}
