/*
 * Binds a ValueHolder to a View, and unbinds it by the holder alone.
 */
package com.apptimize;

import android.view.View;

public interface ViewBindingCallback {
    public void bindView(ValueHolder variable, View view);

    public void unbindView(ValueHolder variable);
}
