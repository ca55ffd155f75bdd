/*
 * Marker interface with no methods; implementing it adds only the type.
 */
package com.apptimize;

public interface OtherProcessCallback {
}
