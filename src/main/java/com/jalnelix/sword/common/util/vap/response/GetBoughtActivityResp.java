/*
 * Holds three nullable Boolean flags, bargain, groupon and seckill, each null until set.
 */
package com.jalnelix.sword.common.util.vap.response;

import java.io.Serializable;

public class GetBoughtActivityResp implements Serializable {
    public Boolean bargain;
    public Boolean groupon;
    public Boolean seckill;
}
