/*
 * Login request type that adds nothing to BaseRequest beyond being Serializable.
 */
package com.qualator.network.vap.core.configuration.login;

import com.jalnelix.vap.android.BaseRequest;

import java.io.Serializable;

public class RefreshTokenRequest extends BaseRequest implements Serializable {
}
