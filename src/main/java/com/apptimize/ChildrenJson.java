/*
 * Builds a JSON array of the fully qualified class names of a ViewGroup's direct children, index
 * for index. An empty group gives an empty array.
 */
package com.apptimize;

import android.view.ViewGroup;

import org.json.JSONArray;

/** The classes of all of a group's children, bound or not, in order. */
class ChildrenJson {
    static JSONArray fromGroup(ViewGroup group) {
        JSONArray children = new JSONArray();
        for (int i = 0; i < group.getChildCount(); i++) {
            children.put(group.getChildAt(i).getClass().getName());
        }
        return children;
    }
}
