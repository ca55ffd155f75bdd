/*
 * Keys for the values Configuration stores; the single key is for a signing certificate.
 */
package com.apptimize;

public enum ConfigKey {
    SIGNING_CERTIFICATE
}
