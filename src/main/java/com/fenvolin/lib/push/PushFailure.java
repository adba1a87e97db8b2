/*
 * Mutable pair of a vendor type and its token, with public fields set by the constructor.
 */
package com.fenvolin.lib.push;

/**
 * A channel's token as it goes into a token report.
 */
public class PushFailure {
    public PushConstants.PushType pushType;
    public String token;

    public PushFailure(PushConstants.PushType pushType, String token) {
        this.pushType = pushType;
        this.token = token;
    }
}
