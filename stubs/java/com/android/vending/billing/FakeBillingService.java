// Stand-in for the Play Store's in-app billing service (stubs/): in memory, nothing owned at start, never charges.
// Its purchase screen comes back cancelled in this host; addOwnedPurchase (for tests) is the only way to own anything.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class FakeBillingService extends IInAppBillingService.Stub
{
	private final Context mContext;
	private final Map<String, String[]> mOwned = new LinkedHashMap<String, String[]>();	// token -> { sku, json }

	public FakeBillingService( Context context ) { mContext = context; }

	@Override
	public int isBillingSupported( int apiVersion, String packageName, String type )
	{
		return "inapp".equals( type ) ? 0 : 3;
	}

	@Override
	public Bundle getPurchases( int apiVersion, String packageName, String type, String continuationToken )
	{
		// Every signature is an empty string and continuationToken is ignored, whereas the Play
		// Store returns a signature for each purchase.
		ArrayList<String> skus = new ArrayList<String>(), data = new ArrayList<String>(), sigs = new ArrayList<String>();
		for( String[] p : mOwned.values() )
		{	skus.add( p[0] ); data.add( p[1] ); sigs.add( "" );
		}
		Bundle b = new Bundle();
		b.putInt( "RESPONSE_CODE", 0 );
		b.putStringArrayList( "INAPP_PURCHASE_ITEM_LIST", skus );
		b.putStringArrayList( "INAPP_PURCHASE_DATA_LIST", data );
		b.putStringArrayList( "INAPP_DATA_SIGNATURE_LIST", sigs );
		return b;
	}

	@Override
	public Bundle getBuyIntent( int apiVersion, String packageName, String sku, String type, String developerPayload )
	{
		Intent screen = new Intent( "com.android.vending.billing.PURCHASE" ).setPackage( "com.android.vending" );
		Bundle b = new Bundle();
		b.putInt( "RESPONSE_CODE", 0 );
		b.putParcelable( "BUY_INTENT", PendingIntent.getActivity( mContext, 0, screen, PendingIntent.FLAG_IMMUTABLE ) );
		return b;
	}

	@Override
	public int consumePurchase( int apiVersion, String packageName, String purchaseToken )
	{
		return mOwned.remove( purchaseToken ) != null ? 0 : 8;
	}

	public String addOwnedPurchase( String sku, String token )
	{
		try
		{
			String json = new JSONObject().put( "orderId", "stand-in." + token ).put( "packageName", mContext.getPackageName() )
				.put( "productId", sku ).put( "purchaseTime", System.currentTimeMillis() ).put( "purchaseState", 0 )
				.put( "developerPayload", "" ).put( "purchaseToken", token ).toString();
			mOwned.put( token, new String[] { sku, json } );
			return json;
		}
		catch( JSONException e ) { throw new IllegalArgumentException( e ); }
	}
}
