/*
 * Contract for any source that supplies an EvalContext on demand through provide.
 */
package com.apptimize;

public interface ValueSource {
    EvalContext provide();
}
