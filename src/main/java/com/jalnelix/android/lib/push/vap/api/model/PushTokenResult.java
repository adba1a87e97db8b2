package com.jalnelix.android.lib.push.vap.api.model;

import java.io.Serializable;

/**
 * The answer to a token upload; only its arrival matters.
 */
public class PushTokenResult implements Serializable {
}
