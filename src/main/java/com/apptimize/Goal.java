/*
 * A config item with a key and a test id, plus the Enrollment it targets.
 */
package com.apptimize;

public class Goal extends ConfigFlags {
    private final Enrollment target;

    public Goal(String key, Long testId, Enrollment target) {
        super(key, testId);
        this.target = target;
    }

    public Enrollment getTarget() {
        return target;
    }
}
