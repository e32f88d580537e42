/* Stand-in for the Amazon Appstore IAP SDK, which no registry here serves (billing: answers unpaid). */
package com.amazon.device.iap.model;

import java.util.UUID;

public final class RequestId {
    private final String id = UUID.randomUUID().toString();

    @Override
    public String toString() {
        return id;
    }
}
