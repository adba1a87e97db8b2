/*
 * The state array holds the handler in slot 0 and the join point in slot 1, in the order
 * cleanMedia builds it. run casts them back, passes them to DefaultHandler.cleanMediaStore and
 * returns null because the guarded method is void.
 */
package com.jalnelix.sword.keyboard.util.share;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// Around-closure that runs the MediaStore cleanup body of DefaultHandler#cleanMedia
public class CleanMediaInvoker extends AroundClosure {
    public CleanMediaInvoker(Object[] objects) {
        super(objects);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        DefaultHandler.cleanMediaStore((DefaultHandler) state[0], (JoinPoint) state[1]);
        return null;
    }
}
