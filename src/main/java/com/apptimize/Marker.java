/*
 * Interface with no methods; implementing it only tags a type.
 */
package com.apptimize;

public interface Marker {

}
