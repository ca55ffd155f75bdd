/*
 * Turns an intercepted call into an attribute update: the call's first argument is stored through
 * the owner's eventSink under the namespace and attribute name fixed at construction.
 */
package com.apptimize;

import java.lang.reflect.Method;

class AttributeSetHandler extends MethodInterceptor {
    final KeyPrefix namespace;
    final String attribute;
    final StartupSequence owner;

    AttributeSetHandler(StartupSequence owner, KeyPrefix namespace, String attribute) {
        this.owner = owner;
        this.namespace = namespace;
        this.attribute = attribute;
    }

    @Override
    public void invoke3(Method method, Object proxy, Object[] args) {
        this.owner.eventSink.setAttribute(this.namespace, this.attribute, args[0]);
    }
}
