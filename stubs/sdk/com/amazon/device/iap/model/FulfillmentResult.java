/* Stand-in for the Amazon Appstore IAP SDK, which no registry here serves (billing: answers unpaid). */
package com.amazon.device.iap.model;

public enum FulfillmentResult { FULFILLED, UNAVAILABLE }
