package com.evsavo.fmm2018;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.Map;

/**
 * Listens for Amazon Appstore purchasing responses and records the items
 * the user owns in SharedPreferences scoped to the current user.
 */
public class FmhPurchaseObserver implements PurchasingListener {

	/**
	 * The log tag used in this class.
	 */
	private static final String TAG = "EvsaVo";

	private static final String START_DATE = "startDate";

	/**
	 * The main activity, which is updated with all data retrieved from the
	 * Amazon Appstore SDK.
	 */
	private final main mFmhActivity;

	/**
	 * Creates a new instance of this observer which updates the given
	 * activity.
	 * 
	 * @param fmhActivity
	 *            The activity to be updated with all relevant data returned
	 *            by calls to the Amazon Appstore SDK PurchasingService.
	 */
	public FmhPurchaseObserver(final main fmhActivity) {
		mFmhActivity = fmhActivity;
	}

	private String getKey(String sku) {
		int activityid = mFmhActivity.getNDKProductId(sku);
		assert(activityid != -1) : ("Invalid product id for the sku" + sku);
		return Integer.toString(activityid);
	}

	private SharedPreferences.Editor getSharedPreferencesEditor() {
		return getSharedPreferencesForCurrentUser().edit();
	}

	private SharedPreferences getSharedPreferencesForCurrentUser() {

		/*
		 * Get a SharedPreferences instance scoped to the current user.
		 */
		return mFmhActivity.getSharedPreferences(mFmhActivity.getCurrentUser(), Context.MODE_PRIVATE);
	}

	/**
	 * Called when product data has been returned.
	 * 
	 * @param response
	 *            The ProductDataResponse for the product data request.
	 */
	@Override
	public void onProductDataResponse(final ProductDataResponse response) {
		Log.v(TAG, "onProductDataResponse recieved");
		Log.v(TAG, "ItemDataRequestStatus" + response.getProductData());
		Log.v(TAG, "ItemDataRequestId" + response.getRequestId());

		new ItemDataAsyncTask().execute(response);
	}

	/**
	 * Called after a purchase is submitted.
	 * 
	 * @param purchaseResponse
	 *            The PurchaseResponse for the purchase request.
	 */
	@Override
	public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
		Log.v(TAG,"onPurchaseResponse recieved");
		Log.v(TAG,"PurchaseRequestStatus:" + purchaseResponse.getRequestStatus());

		new PurchaseAsyncTask().execute(purchaseResponse);

	}

	/**
	 * Called after a receipt is updated.
	 * 
	 * @param purchaseUpdatesResponse
	 *            The PurchaseUpdatesResponse for the receipts request.
	 */
	@Override
	public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse) {

		Log.v(TAG, "onPurchaseUpdatesResponse() - Response:" + purchaseUpdatesResponse);
		Log.v(TAG, "onPurchaseUpdatesResponse() - requestStatus:" + purchaseUpdatesResponse.getRequestStatus());
		Log.v(TAG, "RequestID:" + purchaseUpdatesResponse.getRequestId());

		new PurchaseUpdatesAsyncTask().execute(purchaseUpdatesResponse);

	}

	private void printReceipt(Receipt receipt) {
		Log.v(TAG, String.format("Receipt: ProductType: %s Sku: %s", receipt.getProductType(), receipt.getSku()));
	}

	/**
	 * Requests the user data once the SDK reports its availability.
	 * 
	 * @param available
	 *            Whether the SDK is available.
	 */
	public void onSdkAvailable(final boolean available) {
		Log.v(TAG, "onSdkAvailable recieved: Response -" + available);
		PurchasingService.getUserData();
	}

	/**
	 * Called when {@link PurchasingService#getUserData} returns.
	 * 
	 * @param response
	 *            The UserDataResponse for the data request.
	 */
	@Override
	public void onUserDataResponse(final UserDataResponse response) {

		Log.v(TAG, "onUserDataResponse recieved: " + "Response - " + response);
		Log.v(TAG, "RequestId: " + response.getRequestId());
		Log.v(TAG, "IdRequestStatus: " + response.getRequestStatus());

		(new GetUserIdAsyncTask()).execute(response);
	}

	/**
	 * Retrieve the user's id from the UserDataResponse and make it the
	 * activity's current user. If that succeeds, request the user's purchase
	 * updates.
	 */
	private class GetUserIdAsyncTask extends AsyncTask<UserDataResponse, Void, Boolean> {

		/**
		 * Retrieve the current userId and pass it to the activity.
		 * 
		 * @param params
		 *            the first entry is expected to be the UserDataResponse
		 *            returned from Amazon Appstore SDK's
		 *            PurchasingListener.onUserDataResponse method.
		 * @return True if we could retrieve the userId.
		 */
		@Override
		protected Boolean doInBackground(final UserDataResponse... params) {
			final UserDataResponse response = params[0];
			boolean result = false;

			if (response.getRequestStatus() == UserDataResponse.RequestStatus.SUCCESSFUL) {
				final String userId = response.getUserData().getUserId();

				mFmhActivity.setCurrentUser(userId);

				result = true;
			} else {
				Log.v(TAG, "doInBackground: Unable to get user ID.");
			}

			return result;
		}

		/**
		 * If we retrieved the current userId, then requests information
		 * about the user's prior purchases.
		 * 
		 * @param result
		 *            Result from doInBackground.
		 */
		@Override
		protected void onPostExecute(final Boolean result) {
			Log.v(TAG, "onPostExecute: " + result.toString());
			super.onPostExecute(result);
			if (result) {
				PurchasingService.getPurchaseUpdates(false);
			}
		}
	}

	/**
	 * Registers the returned products and their prices with the native library.
	 */
	private class ItemDataAsyncTask extends AsyncTask<ProductDataResponse, Void, Void> {

		/**
		 * Registers each product of the given ProductDataResponse.
		 * 
		 * @param params
		 *            the first entry is expected to be the ProductDataResponse
		 *            returned from Amazon Appstore SDK's
		 *            PurchasingListener.onProductDataResponse method.
		 * @return null
		 */
		@Override
		protected Void doInBackground(final ProductDataResponse... params) {
			Log.v(TAG, "ItemDataAsyncTask::doInBackground() - Called");
			final ProductDataResponse pResponse = params[0];

			switch (pResponse.getRequestStatus()) {
			case SUCCESSFUL:
				final Map<String, Product> productData = pResponse.getProductData();

				for (final String sku: productData.keySet()){
					Product p = productData.get(sku);
					Log.i(TAG, String.format("ItemDataAsyncTask::doInBackground() - Item Found: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n",
							p.getTitle(), p.getProductType(), p.getSku(), p.getPrice(), p.getDescription()));
					String key = p.getSku();
					
					PISDLIB.PISDRegisterSaleProduct(p.getPrice(),key);
				}

				break;
			default:
				Log.i(TAG, "ItemDataAsyncTask::doInBackground() - No item found");
			}

			return null;
		}
	}

	/**
	 * Stores the entitled items found in the customer's receipts.
	 */
	private class PurchaseUpdatesAsyncTask extends
			AsyncTask<PurchaseUpdatesResponse, Void, Boolean> {

		/**
		 * Marks every entitled item found in the receipts as purchased.
		 * 
		 * @param params
		 *            the first entry is expected to be the
		 *            PurchaseUpdatesResponse returned from Amazon Appstore
		 *            SDK's PurchasingListener.onPurchaseUpdatesResponse method.
		 * @return true if the request was successful.
		 */
		@Override
		protected Boolean doInBackground(final PurchaseUpdatesResponse... params) {
			Log.v(TAG, "PurchaseUpdatesAsyncTask::doInBackground() - Started");
			final PurchaseUpdatesResponse response = params[0];
			boolean result = false;

			SharedPreferences.Editor editor = getSharedPreferencesEditor();
			String currentUser = mFmhActivity.getCurrentUser();

			if (!response.getUserData().equals(currentUser)){
				
				mFmhActivity.setCurrentUser(currentUser);
				Log.v(TAG,
						"PurchaseUpdatesAsyncTask::doInBackground() - Changed user, letting this pass without question");
			}
			
			Log.v(TAG, "PurchaseUpdatesAsyncTask::doInBackground() - About to check through Receipts");
			
			switch (response.getRequestStatus()) {
				case SUCCESSFUL:
					Log.v(TAG, "PurchaseUpdatesAsyncTask::doInBackground() - SUCCESSFUL Status found");
					for (final Receipt receipt : response.getReceipts()) {
						
						String key;
						String sku = receipt.getSku();
						key = getKey(sku);
						
						Log.v(TAG, "key: " + key);
						Log.v(TAG, "userId: " + currentUser);
						Log.v(TAG, "sku: " + sku + "\n");

						switch (receipt.getProductType()) {
							case ENTITLED:
								editor.putBoolean(key, true); //Update stored value to be true
								editor.commit();
								Log.i(TAG, "PurchaseUpdatesAsyncTask::doInBackground() - Successs - (" + key + ")\n");
								break;
							default:
								break;
						}
						printReceipt(receipt);
					}

					if (response.hasMore()) {
						PurchasingService.getPurchaseUpdates(false);
					}
					result=true;
					break;
					case FAILED:
						Log.v(TAG, "PurchaseUpdatesAsyncTask::doInBackground() - FAILED Status found");
						break;
					case NOT_SUPPORTED:
						Log.v(TAG, "PurchaseUpdatesAsyncTask::doInBackground() - NOT_SUPPORTED Status found");
						break;
					default:
						Log.v(TAG, "PurchaseUpdatesAsyncTask::doInBackground() - Leaving function - unknown Status?");

			}
			
			return result;
		}

		/**
		 * Notifies the activity that the purchase updates have been handled.
		 * 
		 * @param result
		 *            The result of the call to Amazon Appstore.
		 */
		@Override
		protected void onPostExecute(final Boolean result) {
			Log.v(TAG, "PurchaseUpdatesAsyncTask::onPostExecute() - " + result.toString());
			super.onPostExecute(result);
			mFmhActivity.storePurchaseUpdateSuccessCallback();
		}
	}

	/**
	 * Update SharedPreferences to indicate that the user has purchased an
	 * item from the Amazon Appstore, and notify fulfillment of a successful
	 * purchase.
	 */
	private class PurchaseAsyncTask extends AsyncTask<PurchaseResponse, Void, Boolean> {

		/**
		 * Stores the purchased or already owned item for the current user.
		 * 
		 * @param params
		 *            - the first entry is expected to be the PurchaseResponse
		 *            returned from Amazon Appstore SDK's
		 *            PurchasingListener.onPurchaseResponse method.
		 * @return Returns true if the purchase was successful, false
		 *         otherwise.
		 */
		@Override
		protected Boolean doInBackground(final PurchaseResponse... params) {
			Log.v(TAG, "PurchaseAsyncTask::doInBackground() - Started");
			final PurchaseResponse response = params[0];
			boolean result = false;
			String currentUser = mFmhActivity.getCurrentUser();
			if (!response.getUserData().equals(currentUser)){
				
				mFmhActivity.setCurrentUser(currentUser);
				Log.v(TAG, "PurchaseAsyncTask::doInBackground() - Changed user, allowing items through anyway");
			}
			
			getSharedPreferencesForCurrentUser();
			
			SharedPreferences.Editor editor = getSharedPreferencesEditor();
			
			String key="";
			
			switch (response.getRequestStatus()) {
				case SUCCESSFUL:
					Receipt receipt = response.getReceipt();

					switch (receipt.getProductType()) {
						case CONSUMABLE:
						case ENTITLED:
							key = getKey(receipt.getSku());
							editor.putBoolean(key, true);
							editor.commit();
							break;
						case SUBSCRIPTION:
							assert(false):("no SUBSCRIPTION in FMHA at the moment");
							break;
					}

					Log.i(TAG, "PurchaseAsyncTask::doInBackground() - Successs - (" + key + ")\n");
					result = true;
					printReceipt(response.getReceipt());
					// grant user entitlement
					PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
					break;
				case ALREADY_PURCHASED:
					Log.i(TAG,"PurchaseAsyncTask::doInBackground() - Already Owned item found");

					Receipt recieved_receipt = null;
					try {
						recieved_receipt = response.getReceipt();
						if(recieved_receipt != null) {
							switch (recieved_receipt.getProductType()) {
								case CONSUMABLE:
								case ENTITLED:
									key = getKey(recieved_receipt.getSku());
									editor.putBoolean(key, true);
									editor.commit();
									Log.i(TAG, "PurchaseAsyncTask::doInBackground() - Already Owned (" + key + ") restoring it");
									break;
								case SUBSCRIPTION:
									Log.i(TAG, "PurchaseAsyncTask::doInBackground() - Already Owned - but was a consumable or subscription item");
									break;
							}
						}
						else{
							Log.i(TAG, "PurchaseAsyncTask::doInBackground() - Already Owned but no receipt - Attempting to refresh all store data from server");
							PurchasingService.getPurchaseUpdates(true);
						}
					}
					catch(Exception e){
						Log.i(TAG, "PurchaseAsyncTask::doInBackground() - Already Owned - Exception Triggered, Attempting to refresh all store data from server");
						PurchasingService.getPurchaseUpdates(true);
					}

					result = false;
					break;
				case FAILED://No Purchase Occurred
					Log.v(TAG, "PurchaseAsyncTask::doInBackground() - Failed purchase for request" + mFmhActivity.requestIds.get(response.getRequestId()));
					result = false;
					break;
				case INVALID_SKU://No Purchase Occurred
					Log.v(TAG, "PurchaseAsyncTask::doInBackground() - Invalid Sku for request "+ mFmhActivity.requestIds.get(response.getRequestId()));
					result = false;
					break;
				default:
					Log.v(TAG, "PurchaseAsyncTask::doInBackground() - Completed (unknown status)");
					result = false;
			}

			return result;
		}

		/**
		 * Notifies the activity that the purchase response has been handled.
		 * 
		 * @param result
		 *            True when the purchase was successful.
		 */
		@Override
		protected void onPostExecute(final Boolean result) {
			Log.v(TAG, "PurchaseAsyncTask::onPostExecute: " + result.toString());

			super.onPostExecute(result);

			mFmhActivity.storePurchaseSuccessCallback();

		}
	}
}
