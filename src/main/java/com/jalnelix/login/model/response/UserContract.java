/*
 * Two public strings, the agreement name and its URL, null until set.
 */
package com.jalnelix.login.model.response;

/**
 * The user agreement shown on the phone number page: its name and page.
 */
public class UserContract {
    public String contractName;
    public String contractUrl;
}
