/*
 * Adapts an ExperimentManager to ValueSource by passing each provide call to its buildContext.
 */
package com.apptimize;

public class ExperimentStateAdapter implements ValueSource {
    final ExperimentManager manager;

    public ExperimentStateAdapter(ExperimentManager experimentManager) {
        this.manager = experimentManager;
    }

    @Override
    public EvalContext provide() {
        return this.manager.buildContext();
    }
}
