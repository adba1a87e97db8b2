/*
 * An around-closure for the keyboard login; run ignores its argument and forwards state[0] as the
 * Context and state[1] as the JoinPoint, in the order loginForKeyboard stores them.
 */
package com.jalnelix.sword.common.util;

import android.content.Context;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * loginForKeyboard的AspectJ环绕闭包，执行WDIMELoginManager#navigateToLogin
 */

public class LoginForKeyboardClosure extends AroundClosure {

    public LoginForKeyboardClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        WDIMELoginManager.navigateToLogin((Context) this.state[0], (JoinPoint) this.state[1]);
        return null;
    }
}
