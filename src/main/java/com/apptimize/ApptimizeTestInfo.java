/*
 * Immutable public value object for one test enrollment. It holds the test's name, alternate id
 * and description, the enrolled variant's name and id, and the start and participation dates. It
 * also holds a participation flag, two cycle numbers, the customer user id and the app key. Fields
 * are set once in the constructor. Some getters use other names: variantName is read by
 * getEnrolledVariantName, phase by getCycle and enrollmentPhase by getEnrollmentCycle.
 */
package com.apptimize;

import java.util.Date;

// What the app learns about a test the user is enrolled in
public class ApptimizeTestInfo {
    private final String testName;
    private final String alternateId;
    private final String description;
    private final String variantName;
    private final Long testId;
    private final Date startDate;
    private final Date participationDate;
    private final boolean participated;
    private final Long variantId;
    /**
     * phase is a primitive int and always has a value; enrollmentPhase is boxed and may be null.
     */
    private final int phase;
    private final Integer enrollmentPhase;
    private final String customerUserId;
    private final String appKey;

    public ApptimizeTestInfo(String testName, String alternateId, String description, String variantName, Long testId,
                             Date startDate, Date participationDate, boolean participated, Long variantId, int phase,
                             Integer enrollmentPhase, String customerUserId, String appKey) {
        this.testName = testName;
        this.alternateId = alternateId;
        this.description = description;
        this.variantName = variantName;
        this.testId = testId;
        this.startDate = startDate;
        this.participationDate = participationDate;
        this.participated = participated;
        this.variantId = variantId;
        this.phase = phase;
        this.enrollmentPhase = enrollmentPhase;
        this.customerUserId = customerUserId;
        this.appKey = appKey;
    }

    public String getTestName() { return testName; }

    public String getAlternateId() { return alternateId; }

    public String getDescription() { return description; }

    public String getEnrolledVariantName() { return variantName; }

    public Long getTestId() { return testId; }

    /**
     * Returns the stored Date itself, so a caller that changes it changes later results; the same
     * holds for getUserParticipatedDate.
     */
    public Date getTestStartedDate() { return startDate; }

    public Date getUserParticipatedDate() { return participationDate; }

    public boolean userHasParticipated() { return participated; }

    public Long getEnrolledVariantId() { return variantId; }

    public int getCycle() { return phase; }

    public Integer getEnrollmentCycle() { return enrollmentPhase; }

    public String getCustomerUserId() { return customerUserId; }

    public String getAppKey() { return appKey; }
}
