/*
 * Final class holding the log tag that the fetch callback uses.
 */
package com.apptimize;

final class ApiClientHelper {
    static final String TAG = "";

}
