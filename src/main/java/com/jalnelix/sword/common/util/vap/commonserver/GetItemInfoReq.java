/*
 * Holds the two inputs of getItemInfo, which fastjson writes under the keys itemId and muTiSkus.
 */
package com.jalnelix.sword.common.util.vap.commonserver;

import com.alibaba.fastjson.annotation.JSONField;
import com.jalnelix.vap.android.BaseRequest;

import java.io.Serializable;

public class GetItemInfoReq extends BaseRequest implements Serializable {
    @JSONField(name = "itemId")
    public String itemId;

    @JSONField(name = "muTiSkus")
    public String isMutilSku;
}
