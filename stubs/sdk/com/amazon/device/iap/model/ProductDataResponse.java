/* Stand-in for the Amazon Appstore IAP SDK, which no registry here serves (billing: answers unpaid). */
package com.amazon.device.iap.model;

import java.util.Map;

/**
 * No getUnavailableSkus here, unlike the SDK: unknown SKUs just lack a map entry.
 */
public final class ProductDataResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    private final RequestId requestId;
    private final RequestStatus requestStatus;
    private final Map<String, Product> productData;

    public ProductDataResponse(RequestId requestId, RequestStatus requestStatus, Map<String, Product> productData) {
        this.requestId = requestId;
        this.requestStatus = requestStatus;
        this.productData = productData;
    }

    public RequestId getRequestId() { return requestId; }

    public RequestStatus getRequestStatus() { return requestStatus; }

    public Map<String, Product> getProductData() { return productData; }
}
