/*
 * Binds the rows an AdapterView is currently showing. Each visible child gets a ViewValueBinding
 * keyed by its adapter position. A binding the NodeFactory already has for that view is reused;
 * otherwise a new one is made and registered. Every child is resumed before the list is returned.
 */
package com.apptimize;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

/** The binding of an adapter view: its item views are bound by adapter position. */
class TrackedView extends ViewTracker {
    private final NodeFactory nodeFactory;

    TrackedView(AdapterView<?> view, Node parent, Integer index, NodeFactory factory) {
        super(view, parent, index, factory);
        this.nodeFactory = factory;
    }

    @Override
    protected List<ViewBinding> collectChildren() {
        List<ViewBinding> children = new ArrayList<>();
        View view = getViewRef().get();
        // If the referenced view is null or is not an AdapterView, the child list is empty.
        if (!(view instanceof AdapterView)) {
            return children;
        }
        AdapterView<?> adapterView = (AdapterView<?>) view;
        for (int i = 0; i < adapterView.getChildCount(); i++) {
            View item = adapterView.getChildAt(i);
            // Only visible rows are children, so child i is at the first visible position plus i;
            // for example, with 20 first visible, child 2 is position 22.
            Integer position = adapterView.getFirstVisiblePosition() + i;
            ViewBinding binding = nodeFactory.findBinding(item);
            if (binding instanceof ViewValueBinding) {
                // A recycled row keeps its binding but is attached to this parent again and given
                // its new position.
                binding.bindChild(this, null);
                ((ViewValueBinding) binding).setValue(position);
            } else {
                binding = new ViewValueBinding(item, this, position, nodeFactory);
                nodeFactory.register(item, binding);
            }
            binding.onResume();
            children.add(binding);
        }
        return children;
    }
}
