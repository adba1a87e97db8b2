package com.jalnelix.login.model.response;

/**
 * One entry of login.getCountryCode.
 */
public class GetCountryCodeResponse {
}
