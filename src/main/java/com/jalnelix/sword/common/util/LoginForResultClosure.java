/*
 * An around-closure whose state is {context, boxed requestCode, joinPoint}; run unboxes state[1]
 * with Conversions.intValue before calling doLoginForResult, and it returns null because the
 * target is void.
 */
package com.jalnelix.sword.common.util;

import android.content.Context;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * loginForResult的AspectJ环绕闭包，执行WDIMELoginManager#doLoginForResult
 */

public class LoginForResultClosure extends AroundClosure {

    public LoginForResultClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        WDIMELoginManager.doLoginForResult((Context) this.state[0], Conversions.intValue(this.state[1]), (JoinPoint) this.state[2]);
        return null;
    }
}
