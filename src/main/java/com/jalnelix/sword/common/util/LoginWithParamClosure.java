/*
 * An around-closure holding {context, extra parameter, joinPoint}; run ignores its argument and
 * passes the three stored values to doLoginWithParam in that order.
 */
package com.jalnelix.sword.common.util;

import android.content.Context;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * login(Context, Object)的AspectJ环绕闭包，执行WDIMELoginManager#doLoginWithParam
 */

public class LoginWithParamClosure extends AroundClosure {

    public LoginWithParamClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        WDIMELoginManager.doLoginWithParam((Context) this.state[0], this.state[1], (JoinPoint) this.state[2]);
        return null;
    }
}
