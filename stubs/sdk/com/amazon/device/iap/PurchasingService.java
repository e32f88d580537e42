/* Stand-in for the Amazon Appstore IAP SDK, which no registry here serves (billing: answers unpaid). */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each request returns a new RequestId and answers the registered listener later, on the main
 * thread. Nothing is paid here, so a purchase fails; the catalogue is filled by a run or a test.
 */
public final class PurchasingService {
    public static final String LOCAL_USER_ID = "local_user";

    // Only tests switch this on, by reflection.
    private static boolean paid = false;

    private static PurchasingListener listener;
    private static final Map<String, Product> catalogue = new HashMap<String, Product>();
    private static final List<Receipt> bought = new ArrayList<Receipt>();

    private PurchasingService() { }

    public static synchronized void addProduct(String sku, String title, String price) {
        catalogue.put(sku, new Product(sku, ProductType.ENTITLED, title, title, price));
    }

    public static synchronized void reset() {
        listener = null;
        paid = false;
        catalogue.clear();
        bought.clear();
    }

    public static synchronized void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    private static UserData localUser() {
        return new UserData(LOCAL_USER_ID);
    }

    private static void answer(final Runnable call) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener != null) call.run();
            }
        });
    }

    public static RequestId getUserData() {
        final RequestId id = new RequestId();
        answer(new Runnable() {
            public void run() {
                listener.onUserDataResponse(new UserDataResponse(id, UserDataResponse.RequestStatus.SUCCESSFUL, localUser()));
            }
        });
        return id;
    }

    public static synchronized RequestId getProductData(Set<String> skus) {
        final RequestId id = new RequestId();
        final Map<String, Product> found = new HashMap<String, Product>();
        for (String sku : skus) {
            if (catalogue.containsKey(sku)) found.put(sku, catalogue.get(sku));
        }
        answer(new Runnable() {
            public void run() {
                listener.onProductDataResponse(new ProductDataResponse(id, ProductDataResponse.RequestStatus.SUCCESSFUL, found));
            }
        });
        return id;
    }

    /**
     * Unlike the SDK, which runs the store's purchase flow, this answers INVALID_SKU for a SKU
     * outside the catalogue and FAILED for any other unless paid is set; a repeat paid purchase
     * adds another receipt rather than answering ALREADY_PURCHASED.
     */
    public static synchronized RequestId purchase(String sku) {
        final RequestId id = new RequestId();
        final PurchaseResponse response;
        if (!catalogue.containsKey(sku)) {
            response = new PurchaseResponse(id, PurchaseResponse.RequestStatus.INVALID_SKU, localUser(), null);
        } else if (!paid) {
            response = new PurchaseResponse(id, PurchaseResponse.RequestStatus.FAILED, localUser(), null);
        } else {
            Receipt receipt = new Receipt("receipt-" + id, sku, ProductType.ENTITLED);
            bought.add(receipt);
            response = new PurchaseResponse(id, PurchaseResponse.RequestStatus.SUCCESSFUL, localUser(), receipt);
        }
        answer(new Runnable() {
            public void run() {
                listener.onPurchaseResponse(response);
            }
        });
        return id;
    }

    /**
     * The reset flag is ignored: all receipts bought so far come in one page with hasMore false,
     * while the SDK returns only newer ones when reset is false.
     */
    public static synchronized RequestId getPurchaseUpdates(boolean reset) {
        final RequestId id = new RequestId();
        final List<Receipt> receipts = new ArrayList<Receipt>(bought);
        answer(new Runnable() {
            public void run() {
                listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(id,
                        PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, localUser(), receipts, false));
            }
        });
        return id;
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
        // The fulfilment is only acknowledged.
    }
}
