/*
 * Holds a gateway answer; ThorBuilder replaces its result with the decoded form when the status
 * code is 0, and the status may be null.
 */
package com.jalnelix.android.lib.protocol.thor;

import com.jalnelix.vap.android.Status;

/**
 * A gateway answer: {"status": {code, subCode, message, description}, "result": ...}.
 */
public class ThorResult {

    private Status status;
    private Object result;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }
}
