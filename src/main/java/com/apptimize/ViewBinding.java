/*
 * A view node that takes child nodes at an Integer position, binds methods under property keys,
 * and follows lifecycle events from start through destroy.
 */
package com.apptimize;

import java.lang.reflect.Method;

public interface ViewBinding extends Node {
    void bindChild(Node node, Integer num);

    <S, T, V> void bindMethod(PropertyKey<S, T, V> propertyKey, Method method);

    void onDestroy();

    void onDetach();

    void onPause();

    void onResume();

    void onStart();

    void onStop();
}
