/* Stand-in for the Amazon Appstore IAP SDK, which no registry here serves (billing: answers unpaid). */
package com.amazon.device.iap.model;

public final class UserData {
    private final String userId;

    public UserData(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
