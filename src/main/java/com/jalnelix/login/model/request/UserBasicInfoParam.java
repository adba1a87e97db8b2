package com.jalnelix.login.model.request;

/**
 * Parameters of login.getUserBasicInfo (none: the session identifies the user).
 */
public class UserBasicInfoParam {
}
