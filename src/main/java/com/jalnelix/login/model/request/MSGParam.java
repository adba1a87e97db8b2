/*
 * Public string fields for requesting a message code; goal is sent as given, and all fields start
 * null.
 */
package com.jalnelix.login.model.request;

/**
 * Parameters of the message code request.
 */
public class MSGParam {
    public String countryCode;
    public String phone;
    public String goal;
    public String captchaAnswer;
    public String captchaSession;
}
