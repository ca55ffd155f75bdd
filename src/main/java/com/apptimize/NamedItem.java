/*
 * Gives each subclass a name fixed at construction by MethodTracer.getCallerName(this).
 */
package com.apptimize;

public abstract class NamedItem implements Nameable {
    String name = MethodTracer.getCallerName((Object) this);

    public String getName() {
        return this.name;
    }
}
