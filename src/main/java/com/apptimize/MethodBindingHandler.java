/*
 * Records an intercepted method call on a View into that view's binding, under a fixed property
 * key. invoke3 finds the binding through the NodeFactory host and passes the key and the
 * intercepted method to bindMethod. A view with no binding is skipped without a log. A receiver
 * that is not a View gets a warning that uses this class's simple name as its tag.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

public class MethodBindingHandler extends MethodInterceptor {
    /**
     * Simple name of this class, used as the log tag for the warning.
     */
    private static final String className;
    /**
     * Format for that warning; the receiver is its only argument.
     */
    private static final String logFormat;
    /**
     * Key under which the intercepted method is bound; it is set once in the constructor.
     */
    private final PropertyKey<?, ?, ?> handler;
    private final NodeFactory host;
    private Method method;

    static {
        // Decodes the obfuscated constant with a five-value repeating XOR key.
        char[] chars = "".toCharArray();
        int position = 0;
        while (position < chars.length) {
            int key;
            switch (position % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 55;
                    break;
                default:
                    key = 37;
                    break;
            }
            chars[position] = (char) (chars[position] ^ key);
            position++;
        }
        logFormat = new String(chars).intern();
        className = MethodBindingHandler.class.getSimpleName();
    }

    public MethodBindingHandler(NodeFactory service, PropertyKey unbindProperty, Method handlerMethod) {
        this.host = service;
        this.handler = unbindProperty;
        this.method = handlerMethod;
    }

    @Override
    public void invoke3(Method method, Object view, Object[] arguments) {
        if (view instanceof View) {
            // A null result means the host holds no binding for this view, and the call is
            // dropped.
            ViewBinding binding = this.host.findBinding((View) view);
            if (binding != null) {
                // The method passed here is invoke3's parameter, which shadows the field of the
                // same name.
                binding.bindMethod(this.handler, method);
                return;
            }
            return;
        }
        Logger.warning(className, String.format(logFormat, new Object[]{view}));
    }
}
