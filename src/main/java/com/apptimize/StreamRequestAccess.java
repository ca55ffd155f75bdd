/*
 * A final class with no members beyond its default constructor.
 */
package com.apptimize;

final class StreamRequestAccess {
}
