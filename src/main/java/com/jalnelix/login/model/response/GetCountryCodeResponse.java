package com.jalnelix.login.model.response;

/**
 * One entry of login.getCountryCode.
 */
public class GetCountryCodeResponse {
    /** Index letter. */
    public String i;
    /** Area code. */
    public int c;
    /** Country or region name. */
    public String n;
}
