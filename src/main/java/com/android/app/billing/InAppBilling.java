/*
 * Static bridge between native code and the IabHelper billing helper, with every outcome reported
 * back through the native consumeResult. init stores the activity, and checkInventory then
 * rebuilds the helper with a key read from manifest meta-data and starts setup. Setup chains to an
 * inventory query that consumes or reports the first owned SKU. buy launches a purchase flow whose
 * result arrives through onActivityResultCall, and a successful purchase is consumed.
 * buyBeforeConsume is sent to native before each consume, and the shared isRestore_ flag decides
 * whether a consume counts as a restore or a purchase.
 */
package com.android.app.billing;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.android.app.billing.util.IabHelper;
import com.android.app.billing.util.IabResult;
import com.android.app.billing.util.Inventory;
import com.android.app.billing.util.Purchase;

import java.util.List;
import java.util.UUID;

public class InAppBilling
{
	/**
	 * Loads the native library that provides buyBeforeConsume and consumeResult.
	 */
	static 
	{
    	System.loadLibrary( "AndroidAppCpp" ); 
	}
	
	private static final String TAG = "aql_debug";
	
	private static Activity activity_ = null;
	
	private static IabHelper helper_ = null;
	
	/**
	 * Name of the manifest meta-data entry whose string value is passed to IabHelper as its key.
	 */
	private static final String BASE64_ENCODED_PUBLIC_KEY_KEY = "com.android.app.billing_key";
	
	/**
	 * Set true by checkInventory and false by buy; consumeFinishedListener reads it to choose
	 * between RESTORE_SUCCESS and SUCCESS.
	 */
	private static boolean isRestore_ = false;
	
    // 商品リスト SKUに含まれる識別子
    private static final String PRODUCT_ID_NON_CONSUMABLE = "non_consumable";
    private static final String PRODUCT_ID_SUBSCRIPTIONS = "subscription";
    private static final String PRODUCT_ID_CONSUMABLE = "consumable";
    
    // 消費処理結果定義
    private static final int CONSUME_RESULT_NONE = 0;			// 未処理など
    /**
     * These codes are passed as-is as the first argument of the native consumeResult.
     */
    private static final int CONSUME_RESULT_SUCCESS = 1;		// 課金成功
    private static final int CONSUME_RESULT_BUY_ERROR = 2;	// BUY時のエラー
    private static final int CONSUME_RESULT_CONSUME_ERROR = 3;// 消費時のエラー
    private static final int CONSUME_RESULT_RESTORE_SUCCESS = 4;// リストア成功
    private static final int CONSUME_RESULT_RESTORE_ERROR = 5;// リストア失敗
    private static final int CONSUME_RESULT_RESTORE_NONE = 6;	// 未処理アイテムなし
    
    // getInventory
    private static IabHelper.OnIabSetupFinishedListener setupFinishedListener = new IabHelper.OnIabSetupFinishedListener() {
		@Override
		public void onIabSetupFinished( IabResult result ) {
			 Log.d( TAG, "Setup finished." );
			// Setup failure or a missing helper reports RESTORE_ERROR with no purchase instead of
			// querying inventory.
			boolean bCanReq = true;
			if( !result.isSuccess() ){
				Log.d( TAG, "Get product info failed[1]" );
				bCanReq = false;
			}

			if( InAppBilling.helper_ == null ) {
				Log.d( TAG, "Get product info failed[2]" );
				bCanReq = false;
			}

			// 未処理の課金があるかを問い合わせる
			if( bCanReq )
			{	InAppBilling.helper_.queryInventoryAsync( InAppBilling.queryInventoryListener );	
			}
			else
			{ 	InAppBilling.consumeResultNative( CONSUME_RESULT_RESTORE_ERROR, null );	// 商品取得失敗
			}
		}
	};

	private static IabHelper.QueryInventoryFinishedListener queryInventoryListener = new IabHelper.QueryInventoryFinishedListener(){
		@Override
		public void onQueryInventoryFinished( IabResult result, Inventory inv ) {
			// Stays NONE unless a SKU gets consumed, and a NONE at the end is reported as
			// RESTORE_ERROR with no purchase.
			int result_ = CONSUME_RESULT_NONE;
			Log.d( TAG, "onQueryInventoryFinished" );
			if( InAppBilling.helper_ == null ){
				Log.d( TAG, "Get product info failed[3]" );
				result_ = CONSUME_RESULT_NONE;
			} else if( result.isFailure() ){
				Log.d( TAG, "Get product info failed[4]" );
				result_ = CONSUME_RESULT_NONE;
			}else{
				// 未処理の課金を確認する
				// 最初の１つだけとする
				List<String> puchaseLists = inv.getAllOwnedSkus();
				
				// With no owned SKUs the result is RESTORE_NONE, and the early return skips the
				// final RESTORE_ERROR report.
				if( puchaseLists.size() <= 0 ){
					Log.d( TAG, "課金未処理アイテムなし" );
					InAppBilling.consumeResultNative( CONSUME_RESULT_RESTORE_NONE, null );
					return;
				}
				else{
					Log.d( TAG, "課金未処理アイテムあり" );
					// Every branch breaks, so only the first owned SKU is handled per query.
					for( String purchaseItem : puchaseLists ){
						Purchase purchase = inv.getPurchase( purchaseItem );
						InAppBilling.dumpProductInfo( purchase );
					    // SKUs are classified by substring, so order matters: "x_non_consumable"
					    // also contains "consumable" and is caught here first, leaving it
					    // unconsumed.
					    if( purchaseItem.indexOf( PRODUCT_ID_NON_CONSUMABLE ) != -1 ) {
							// 非消費
							Log.d( TAG, "Buy non consumable:" + purchaseItem );
							result_  = CONSUME_RESULT_NONE;	// 消費処理は行わない 未処理１個
							break;
					    }
					    else if( purchaseItem.indexOf( PRODUCT_ID_SUBSCRIPTIONS ) != -1 ) {
							// 定期購読
							Log.d( TAG, "Buy subscriptions:" + purchaseItem );
							result_  = CONSUME_RESULT_NONE;	// 消費処理は行わない 未処理１個
							break;
					    }
					    else if( purchaseItem.indexOf( PRODUCT_ID_CONSUMABLE ) != -1 ) {
							// 消費
							Log.d( TAG, "Buy consumable:" + purchaseItem );
							// Native sees the purchase before the consume starts; the final result
							// comes later from consumeFinishedListener.
							InAppBilling.buyBeforeConsumeNative( purchase );
							InAppBilling.helper_.consumeAsync( purchase, InAppBilling.consumeFinishedListener );
							result_  = CONSUME_RESULT_SUCCESS;	// 未処理１個
							break;
					    }
					    else {
					        Log.d( TAG, "Buy consumable:" + purchaseItem );
					        InAppBilling.buyBeforeConsumeNative( purchase );
					        InAppBilling.helper_.consumeAsync( purchase, InAppBilling.consumeFinishedListener );	// 消費処理を行う
							result_ = CONSUME_RESULT_SUCCESS;	// 未処理１個	
							break;
					    }
					}
				}
			}
			if( result_ == CONSUME_RESULT_NONE )
			{ 	InAppBilling.consumeResultNative( CONSUME_RESULT_RESTORE_ERROR, null );	// 消費処理を行わなかった
			}
		}
	};
    	
    // 初期化処理
	public static void init( Activity activity ){
		// Must run before checkInventory or buy, which both use the stored activity.
		InAppBilling.activity_ = activity;
	}
	
	// 確認処理
	public static void checkInventory(){
		
		// 未処理の課金があるかを確認
		
		// すでに初期化されている場合は破棄
		if( InAppBilling.helper_ != null ) { InAppBilling.helper_.dispose(); }
		
		// Stays null if the package lookup fails, and the helper is then built with a null key.
		String key = null;
		try {
	        ApplicationInfo appInfo = InAppBilling.activity_.getPackageManager().getApplicationInfo(InAppBilling.activity_.getPackageName(), PackageManager.GET_META_DATA);
	        Bundle bundle = appInfo.metaData;
	        key = bundle.getString( BASE64_ENCODED_PUBLIC_KEY_KEY );
	    } catch (PackageManager.NameNotFoundException e) {
	        Log.d(TAG, BASE64_ENCODED_PUBLIC_KEY_KEY + " not found");
	    }

		InAppBilling.helper_ = new IabHelper( InAppBilling.activity_, key );
		// Marks the consumes started from this inventory check as restores.
		InAppBilling.isRestore_ = true;
		InAppBilling.helper_.startSetup( InAppBilling.setupFinishedListener );
	}

	// 購入処理
	public static void buy( String productId ) {
		// Uses helper_ directly, so checkInventory must have created it beforehand.
		InAppBilling.isRestore_ = false;
		// Each purchase carries a fresh random UUID as its developer payload.
		String payload = UUID.randomUUID().toString();
		Log.d( TAG, "buy:helper_.launchPurchaseFlow" );
	    // The result comes back through onActivityResultCall, which hands it to
	    // handleActivityResult, and then reaches purchaseFinishedListener.
	    helper_.launchPurchaseFlow( InAppBilling.activity_, productId, 10001, purchaseFinishedListener, payload );
	}
	
	// 購入後の処理
	static IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished( IabResult result, Purchase purchase )
		{
			Log.d( TAG, "IabHelper.OnIabPurchaseFinishedListener.onIabPurchaseFinished() in Android start" );
			
			if( InAppBilling.helper_ == null )
			{
				Log.d( TAG, "原因不明課金失敗１ 料金発生せず レシートチェックなし" );
				InAppBilling.consumeResultNative( CONSUME_RESULT_BUY_ERROR, purchase );
			}
			else
			{
				if ( result.isFailure() )
				{
					Log.d( TAG, "原因不明課金失敗２:error " + result.getResponse() );
					// A response of -1005 is reported as BUY_ERROR, and any other failure as
					// CONSUME_ERROR.
					if( result.getResponse() == -1005 )
					{
						Log.d( TAG, "原因不明課金失敗２-１ 料金発生せず レシートチェックなし" );
						InAppBilling.consumeResultNative( CONSUME_RESULT_BUY_ERROR, purchase );
					}
					else
					{
						Log.d( TAG, "原因不明課金失敗２-２ 料金発生？ レシートチェックなし" );
						InAppBilling.consumeResultNative( CONSUME_RESULT_CONSUME_ERROR, purchase );	// エラーが起きたので、消費処理なし
					}
				}
				else
				{
					Log.d( TAG, "購入成功。最終チェックへ 料金発生 レシートチェックなし" );
					// A successful purchase is consumed right away, and its final code comes from
					// consumeFinishedListener.
					InAppBilling.buyBeforeConsumeNative( purchase );
					InAppBilling.helper_.consumeAsync( purchase, InAppBilling.consumeFinishedListener );
				}
			}
			Log.d( TAG, "IabHelper.OnIabPurchaseFinishedListener.onIabPurchaseFinished() in Android end" );
		}
	};

	// 消費処理
	private static IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() 
	{
		@Override
		public void onConsumeFinished( Purchase purchase , IabResult result ) {
			int result_ = CONSUME_RESULT_NONE;
			Log.d( TAG, "IabHelper.OnConsumeFinishedListener.OnConsumeFinishedListener() in Android start" );
			InAppBilling.dumpProductInfo( purchase );
			if( helper_ == null ){
				Log.d( TAG, "原因不明課金失敗３ 料金発生 レシートチェックなし" );
				result_ = CONSUME_RESULT_CONSUME_ERROR;
			}
			else{
				// Example: a consume started by checkInventory reports RESTORE_SUCCESS (4), and
				// one started after buy reports SUCCESS (1).
				if ( result.isSuccess() ){
					if( InAppBilling.isRestore_ )
					{	result_ = CONSUME_RESULT_RESTORE_SUCCESS;	// 商品復元成功
					}
					else
					{ 	result_ = CONSUME_RESULT_SUCCESS;		// 購入完了時
					}
				}
				else
				{
					Log.d( TAG, "原因不明課金失敗４ 料金発生 レシートチェックなし ここにくるということは、未処理のアイテムがあることになる。" );
					result_  = CONSUME_RESULT_CONSUME_ERROR;
				}
			}
			InAppBilling.consumeResultNative( result_, purchase );
			Log.d( TAG, "IabHelper.OnConsumeFinishedListener.OnConsumeFinishedListener() in Android end" );
		}
	};
	
	public static void onActivityResultCall( int requestCode, int resultCode, Intent data ){
		Log.d( TAG, "InAppBillingManager.onActivityResultCall() in Android start" );
		// Without a helper the activity result is dropped.
		if( InAppBilling.helper_ == null ){
			// 必須チェック
		}
		else
		{	InAppBilling.helper_.handleActivityResult( requestCode, resultCode, data );
			Log.d( TAG, "InAppBillingManager.onActivityResultCall() in Android end" );
		}
	}
	
	public static native void buyBeforeConsume( String sku, String signature, String originalJson );
	
	/**
	 * A null purchase sends nothing to native.
	 */
	private static void buyBeforeConsumeNative( Purchase purchase )
	{	if( purchase != null )
		{	buyBeforeConsume( purchase.getSku(), purchase.getSignature(), purchase.getOriginalJson() );  	}
	}

	public static native void consumeResult( int result, String sku, String signature, String originalJson );	


	/**
	 * A null purchase still reports the result code, with all three strings null.
	 */
	private static void consumeResultNative( int result, Purchase purchase )
	{	if( purchase != null )
			consumeResult( result, purchase.getSku(), purchase.getSignature(), purchase.getOriginalJson() ); 
		else 
			consumeResult( result, null, null, null );
	}
	
	/**
	 * Logs the purchase fields for debugging only when a purchase is present.
	 */
	private static void dumpProductInfo( Purchase purchase ){
		
		if( purchase != null ){
			Log.d( TAG, "ItemType = " + purchase.getItemType() );
			Log.d( TAG, "OrderId = " + purchase.getOrderId() );
			Log.d( TAG, "PackageName = " + purchase.getPackageName() );
			Log.d( TAG, "Sku = " + purchase.getSku() );
			Log.d( TAG, "PurchaseTime = " + purchase.getPurchaseTime() );
			Log.d( TAG, "PurchaseState = " + purchase.getPurchaseState() );		
			Log.d( TAG, "DeveloperPayload = " + purchase.getDeveloperPayload() );
			Log.d( TAG, "Token = " + purchase.getToken() );
			Log.d( TAG, "Signature = " + purchase.getSignature() );
		}
		
	}	
	
}
