/*
 * Receives an enrollment record when it is enrolled, and when it is unenrolled along with the
 * reason.
 */
package com.apptimize;

public interface UnenrollmentListener {
    void unenroll(EnrollmentRecord record, Apptimize.UnenrollmentReason reason);

    void enroll(EnrollmentRecord record);
}
