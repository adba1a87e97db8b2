/*
 * AspectJ around-closure whose run calls ImageGridActivity.openMatisse with the activity and the
 * join point held in its state, then returns null.
 */
package com.jalnelix.sword.host.business.album;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OpenMatisseClosure extends AroundClosure {

    public OpenMatisseClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        ImageGridActivity.openMatisse((ImageGridActivity) state[0], (JoinPoint)
                state[1]);
        return null;
    }
}
