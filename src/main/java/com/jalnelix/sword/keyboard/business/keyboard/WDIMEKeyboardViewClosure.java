package com.jalnelix.sword.keyboard.business.keyboard;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// AspectJ around-advice closure: runs the original body of the advised WDIMEKeyboardView method
public class WDIMEKeyboardViewClosure extends AroundClosure {
    public WDIMEKeyboardViewClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args)
    {
        // state[0] is the target view and state[1] the join point, as packed when the closure was
        // built.
        Object[] state = this.state;
        WDIMEKeyboardView.aroundBody((WDIMEKeyboardView) state[0], (JoinPoint) state[1]);
        return null;
    }
}
