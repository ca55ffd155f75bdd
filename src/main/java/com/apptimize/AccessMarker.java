/*
 * Empty package-private class with no fields, methods or constructors.
 */
package com.apptimize;

class AccessMarker {
}
