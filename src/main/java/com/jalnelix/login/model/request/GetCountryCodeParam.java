package com.jalnelix.login.model.request;

/**
 * Parameters of login.getCountryCode (none).
 */
public class GetCountryCodeParam {
}
