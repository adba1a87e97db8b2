package com.jalnelix.login.model.request;

import java.util.HashMap;

/**
 * Parameters of login.getTokenRefresh, put by key.
 */
public class RefreshTokenParam extends HashMap<String, Object> {
}
