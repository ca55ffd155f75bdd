/*
 * Declares a final class with no members.
 */
package com.apptimize;

final class ImageLoaderAccess {
}
