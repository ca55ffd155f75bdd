/*
 * Wraps one X509 certificate so it can be stored as a Configuration value.
 */
package com.apptimize;

import java.security.cert.X509Certificate;

class CertificateValue {
    final X509Certificate certificate;

    CertificateValue(X509Certificate certificate) {
        this.certificate = certificate;
    }
}
