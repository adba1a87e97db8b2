/*
 * Names a source id, a target id and a list of picture ids.
 */
package com.jalnelix.sword.common.util.vap.request;

import java.io.Serializable;
import java.util.List;

public class MovePicRequest implements Serializable{
    public long originalId;
    public long targetId;
    public List<Long> picIdList;
}
