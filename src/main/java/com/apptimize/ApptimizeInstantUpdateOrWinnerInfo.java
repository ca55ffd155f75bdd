/*
 * Immutable public value object for an instant update or a winner. It holds a type tag, an id and
 * a name for each kind, creation and update dates, and the customer user id and app key. Each
 * field is set once in the constructor and read through its getter. The boxed ids are not checked,
 * so they may hold null.
 */
package com.apptimize;

import java.util.Date;

// What the app learns about an instant update or a winner in force
public class ApptimizeInstantUpdateOrWinnerInfo {
    private final InfoType type;
    private final Long instantUpdateId;
    private final String instantUpdateName;
    private final Long winnerId;
    private final String winnerName;
    private final Date createdAt;
    private final Date updatedAt;
    private final String customerUserId;
    private final String appKey;

    public ApptimizeInstantUpdateOrWinnerInfo(InfoType type, Long instantUpdateId, String instantUpdateName, Long winnerId,
                                              String winnerName, Date createdAt, Date updatedAt, String customerUserId,
                                              String appKey) {
        this.type = type;
        this.instantUpdateId = instantUpdateId;
        this.instantUpdateName = instantUpdateName;
        this.winnerId = winnerId;
        this.winnerName = winnerName;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.customerUserId = customerUserId;
        this.appKey = appKey;
    }

    public InfoType getType() { return type; }

    public Long getInstantUpdateId() { return instantUpdateId; }

    public String getInstantUpdateName() { return instantUpdateName; }

    public Long getWinnerId() { return winnerId; }

    public String getWinnerName() { return winnerName; }

    /**
     * Returns the stored Date itself, not a copy: a caller that changes it changes what later
     * calls return, and the same holds for getUpdatedAt.
     */
    public Date getCreatedAt() { return createdAt; }

    public Date getUpdatedAt() { return updatedAt; }

    public String getCustomerUserId() { return customerUserId; }

    public String getAppKey() { return appKey; }
}
