/*
 * Coordinates the billing calls around one piece of shared state, mService. It is set when the
 * binding started by startSetup connects, cleared on disconnect or dispose, and checked first by
 * every query, purchase and consume call, which reports notConnected() instead of throwing. A
 * purchase spans two calls: launchPurchaseFlow stores a request code and listener, and
 * handleActivityResult, fed from the activity's result, matches and clears them before reporting.
 * Each result carries either the service's own response code or one of the negative local codes
 * below.
 */
package com.android.app.billing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

// In-app billing (API v3) client: binds to the Play Store's billing service and reports each call to a listener.
// Every call runs synchronously on the caller's thread, queryInventoryAsync and consumeAsync included:
// the listener has been called when the method returns.
public class IabHelper
{
	private static final String TAG = "IabHelper";
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	/**
	 * Same value as the service's billing-unavailable response, so local not-connected results
	 * carry the code an unsupported device would get.
	 */
	private static final int BILLING_UNAVAILABLE = 3;
	/**
	 * The -100x codes are produced by this helper itself, never taken from a service reply.
	 */
	private static final int REMOTE_EXCEPTION = -1001;
	private static final int BAD_RESPONSE = -1002;
	private static final int SEND_INTENT_FAILED = -1004;
	private static final int USER_CANCELLED = -1005;
	private static final int UNKNOWN_RESULT = -1006;

	public interface OnIabSetupFinishedListener { void onIabSetupFinished( IabResult result ); }
	public interface QueryInventoryFinishedListener { void onQueryInventoryFinished( IabResult result, Inventory inv ); }
	public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished( IabResult result, Purchase purchase ); }
	public interface OnConsumeFinishedListener { void onConsumeFinished( Purchase purchase, IabResult result ); }

	private final Context mContext;
	private IInAppBillingService mService;
	private ServiceConnection mConnection;
	/**
	 * -1 means no purchase is in flight; handleActivityResult accepts an activity result only when
	 * its request code equals this value.
	 */
	private int mRequestCode = -1;
	/**
	 * Non-null only between a successful launch and the matching activity result, or until
	 * dispose().
	 */
	private OnIabPurchaseFinishedListener mPurchaseListener;

	// base64PublicKey may be null; no signature check is made
	public IabHelper( Context ctx, String base64PublicKey )
	{
		mContext = ctx;
	}

	/**
	 * If bindService refuses, the listener is told at once with BILLING_UNAVAILABLE. Otherwise the
	 * listener is told from onServiceConnected on the main thread, which can run again if the
	 * service reconnects after a disconnect.
	 */
	public void startSetup( final OnIabSetupFinishedListener listener )
	{
		mConnection = new ServiceConnection()
		{
			@Override
			public void onServiceConnected( ComponentName name, IBinder binder )
			{
				mService = IInAppBillingService.Stub.asInterface( binder );
				IabResult result;
				try
				{
					// A null stub counts as billing unavailable; otherwise the service's answer is
					// used, where 0 means in-app items are supported for this package.
					int response = mService == null ? BILLING_UNAVAILABLE
						: mService.isBillingSupported( API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP );
					// A non-zero code is kept but gets the generic message. For example, 3 from
					// the service gives IabResult(3, "In-app billing not supported.").
					result = new IabResult( response, response == 0 ? "Setup successful." : "In-app billing not supported." );
				}
				catch( RemoteException e )
				{	result = new IabResult( REMOTE_EXCEPTION, "RemoteException during setup." );
				}
				Log.d( TAG, "Setup: " + result );
				listener.onIabSetupFinished( result );
			}

			@Override
			public void onServiceDisconnected( ComponentName name )
			{
				Log.d( TAG, "Billing service disconnected." );
				// Later calls then report notConnected(); the binding stays in mConnection until
				// dispose() unbinds it.
				mService = null;
			}
		};
		// bindService does not accept implicit service intents on current Android, so the Play
		// Store package is set explicitly.
		Intent intent = new Intent( "com.android.vending.billing.InAppBillingService.BIND" ).setPackage( "com.android.vending" );
		if( !mContext.bindService( intent, mConnection, Context.BIND_AUTO_CREATE ) )
		{
			// With mConnection null, dispose() makes no unbind call for this attempt.
			mConnection = null;
			Log.d( TAG, "Billing service unavailable." );
			listener.onIabSetupFinished( new IabResult( BILLING_UNAVAILABLE, "Billing service unavailable." ) );
		}
	}

	/**
	 * The inventory is passed on only when every page succeeded; on any failure the listener gets
	 * null, never a partly filled inventory.
	 */
	public void queryInventoryAsync( QueryInventoryFinishedListener listener )
	{
		Inventory inv = new Inventory();
		IabResult result = queryPurchases( inv );
		Log.d( TAG, "Query inventory: " + result );
		listener.onQueryInventoryFinished( result, result.isSuccess() ? inv : null );
	}

	/**
	 * Pages through getPurchases using the continuation token: the first call passes null, each
	 * reply's INAPP_CONTINUATION_TOKEN feeds the next call, and a null or empty token ends the
	 * loop. Purchases from all pages build up in inv, so a failure on page two leaves page one in
	 * inv; the caller drops inv in that case.
	 */
	private IabResult queryPurchases( Inventory inv )
	{
		if( mService == null ) { return notConnected(); }
		String token = null;
		try
		{
			do
			{
				Bundle b = mService.getPurchases( API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, token );
				int response = responseCode( b );
				// The first page with a non-zero code ends the whole query with that code.
				if( response != 0 ) { return new IabResult( response, "getPurchases failed." ); }
				ArrayList<String> skus = b.getStringArrayList( "INAPP_PURCHASE_ITEM_LIST" );
				ArrayList<String> data = b.getStringArrayList( "INAPP_PURCHASE_DATA_LIST" );
				ArrayList<String> sigs = b.getStringArrayList( "INAPP_DATA_SIGNATURE_LIST" );
				// Data and signatures pair up by index, so their sizes must match. The SKU list is
				// only checked for presence, because purchases are keyed by the productId parsed
				// from each JSON.
				if( skus == null || data == null || sigs == null || data.size() != sigs.size() )
				{	return new IabResult( BAD_RESPONSE, "getPurchases: bad purchase lists." );
				}
				for( int i = 0; i < data.size(); i++ )
				{	inv.addPurchase( new Purchase( ITEM_TYPE_INAPP, data.get( i ), sigs.get( i ) ) );
				}
				token = b.getString( "INAPP_CONTINUATION_TOKEN" );
			}
			while( token != null && !token.isEmpty() );
		}
		catch( RemoteException e ) { return new IabResult( REMOTE_EXCEPTION, "RemoteException in getPurchases." ); }
		catch( JSONException e ) { return new IabResult( BAD_RESPONSE, "Bad purchase JSON." ); }
		return new IabResult( 0, "Inventory refreshed." );
	}

	/**
	 * On success, returns without calling the listener and leaves the outcome to
	 * handleActivityResult under the same requestCode. Every failure reports to the listener at
	 * once with a null purchase: not connected, a non-zero response, a missing BUY_INTENT, or a
	 * send or remote error.
	 */
	@SuppressWarnings( "deprecation" )
	public void launchPurchaseFlow( Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String payload )
	{
		IabResult fail;
		if( mService == null ) { fail = notConnected(); }
		else try
		{
			Bundle b = mService.getBuyIntent( API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, payload );
			int response = responseCode( b );
			// The intent is read only for a zero response, so a failed reply is reported with its
			// own code rather than as a missing intent.
			PendingIntent pi = response == 0 ? (PendingIntent) b.getParcelable( "BUY_INTENT" ) : null;
			if( response != 0 ) { fail = new IabResult( response, "getBuyIntent failed for " + sku ); }
			else if( pi == null ) { fail = new IabResult( BAD_RESPONSE, "No BUY_INTENT for " + sku ); }
			else
			{
				Log.d( TAG, "Launching purchase flow for " + sku );
				// Stored before starting the intent so that a result arriving afterwards finds
				// them; if sending throws, the reset below clears them again.
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				act.startIntentSenderForResult( pi.getIntentSender(), requestCode, new Intent(), 0, 0, 0 );
				return;
			}
		}
		catch( IntentSender.SendIntentException e ) { fail = new IabResult( SEND_INTENT_FAILED, "Could not send buy intent." ); }
		catch( RemoteException e ) { fail = new IabResult( REMOTE_EXCEPTION, "RemoteException in getBuyIntent." ); }
		// Cleared so that a later activity result cannot match a launch that never started.
		mRequestCode = -1;
		mPurchaseListener = null;
		Log.d( TAG, "Purchase: " + fail );
		listener.onIabPurchaseFinished( fail, null );
	}

	/**
	 * Returns false and leaves the result to the caller unless a purchase is pending and the
	 * request code matches. Otherwise it takes the pending state before reporting, so a second
	 * delivery with the same code returns false. Checks run in order: cancelled, missing data, a
	 * result other than OK, then the response code and purchase fields inside the Intent.
	 */
	public boolean handleActivityResult( int requestCode, int resultCode, Intent data )
	{
		if( requestCode != mRequestCode || mPurchaseListener == null ) { return false; }
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mRequestCode = -1;
		mPurchaseListener = null;
		IabResult result;
		Purchase purchase = null;
		// Cancel is checked before null data, so a cancelled flow with no Intent reports
		// USER_CANCELLED (-1005), not a bad response.
		if( resultCode == Activity.RESULT_CANCELED ) { result = new IabResult( USER_CANCELLED, "User cancelled." ); }
		else if( data == null ) { result = new IabResult( BAD_RESPONSE, "No data in purchase result." ); }
		else if( resultCode != Activity.RESULT_OK ) { result = new IabResult( UNKNOWN_RESULT, "Unknown result code " + resultCode ); }
		else
		{
			// Null extras give BAD_RESPONSE, and a missing RESPONSE_CODE counts as 0. In that case
			// success rests on the JSON and signature being present and parseable.
			int response = responseCode( data.getExtras() );
			String json = data.getStringExtra( "INAPP_PURCHASE_DATA" );
			String sig = data.getStringExtra( "INAPP_DATA_SIGNATURE" );
			if( response != 0 ) { result = new IabResult( response, "Purchase failed." ); }
			else if( json == null || sig == null ) { result = new IabResult( BAD_RESPONSE, "Purchase data missing." ); }
			else try
			{
				purchase = new Purchase( ITEM_TYPE_INAPP, json, sig );
				result = new IabResult( 0, "Purchase successful." );
			}
			catch( JSONException e ) { result = new IabResult( BAD_RESPONSE, "Bad purchase JSON." ); }
		}
		Log.d( TAG, "Purchase: " + result );
		listener.onIabPurchaseFinished( result, purchase );
		return true;
	}

	/**
	 * The service's code goes into the result unchanged. For example, a reply of 8 gives
	 * IabResult(8, "Consume failed for <sku>"), and the listener is always called before
	 * returning.
	 */
	public void consumeAsync( Purchase purchase, OnConsumeFinishedListener listener )
	{
		IabResult result;
		if( mService == null ) { result = notConnected(); }
		else try
		{
			// Uses the token parsed in Purchase; an empty token is still sent to the service.
			int response = mService.consumePurchase( API_VERSION, mContext.getPackageName(), purchase.getToken() );
			result = new IabResult( response, ( response == 0 ? "Consumed " : "Consume failed for " ) + purchase.getSku() );
		}
		catch( RemoteException e ) { result = new IabResult( REMOTE_EXCEPTION, "RemoteException in consumePurchase." ); }
		Log.d( TAG, "Consume: " + result );
		listener.onConsumeFinished( purchase, result );
	}

	/**
	 * Unbinds only a connection whose bind was accepted, then clears the service and any pending
	 * purchase. After that, calls report not connected and a late activity result returns false. A
	 * second call finds mConnection null and only clears the fields again.
	 */
	public void dispose()
	{
		if( mConnection != null )
		{
			Log.d( TAG, "Unbinding billing service." );
			mContext.unbindService( mConnection );
			mConnection = null;
		}
		mService = null;
		mRequestCode = -1;
		mPurchaseListener = null;
	}

	/**
	 * Shares its code with setup's unsupported case, so callers can tell the two apart only by
	 * message.
	 */
	private static IabResult notConnected()
	{
		return new IabResult( BILLING_UNAVAILABLE, "Billing service not connected." );
	}

	// RESPONSE_CODE may come as Integer or Long; a missing code means OK, a missing bundle is a bad response.
	@SuppressWarnings( "deprecation" )
	private static int responseCode( Bundle b )
	{
		if( b == null ) { return BAD_RESPONSE; }
		Object o = b.get( "RESPONSE_CODE" );
		// For example, an Integer 7 or a Long 7L both give 7, while a String "7" gives
		// BAD_RESPONSE (-1002).
		return o == null ? 0 : o instanceof Number ? ( (Number) o ).intValue() : BAD_RESPONSE;
	}
}
