/*
 * BaseRequest subclass that only keeps a reference to the given VapCore.
 */
package com.qualator.network.vap.core;

import com.jalnelix.vap.android.BaseRequest;

class VapCoreRequest extends BaseRequest {

    final VapCore vapCore;

    VapCoreRequest(VapCore vapcore) {
        super();
        vapCore = vapcore;
    }
}
