/*
 * Single int field that stays 0 unless set, so an absent value does not ask for binding.
 */
package com.jalnelix.login.model.response;

/**
 * The query of a login page URL read as JSON; login_bind_tele 1 asks for phone binding.
 */
public class BindPhoneUrlParam {
    public int login_bind_tele;
}
