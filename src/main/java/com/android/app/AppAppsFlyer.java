/*
 * Reports game events to the AppsFlyer library in two steps. Each public process... method checks
 * APPSFLYER_ENABLED and asks AndroidApp to post the matching ...MainThread method to the UI
 * thread. That method builds a parameter map and calls trackEvent with the activity. processStart
 * initialises the library directly on the calling thread and registers a listener that only logs
 * attribution data. The GUID passed to processRegisterGUID is stored in guid_ and set as the
 * customer user id on the UI thread.
 */
package com.android.app;

import android.app.Activity;
import android.util.Log;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

// --------------------------------
public class AppAppsFlyer
{
	private static final String SENDER_ID_KEY = "com.android.app.sender_id";

	private static String TAG;
	private static boolean APPSFLYER_ENABLED;
	private static String DEV_KEY;
	private static String CURRENCY_CODE;

	// --------------------------------
	static
	{
		System.loadLibrary("AndroidAppCpp");
		TAG = "app::AppAppsFlyer";
		// The switch for the event and start methods. GUID registration does not check it.
		APPSFLYER_ENABLED = true;

		DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
		// Set on the library in processStart and also added to each purchase event.
		CURRENCY_CODE = "JPY";

		guid_ = "";
	};

	public static String guid_;

	public static void processLevelAchieved( int level, int diamond )
	{
		if( APPSFLYER_ENABLED )
		{
			Log.i( TAG, "app::AppAppsFlyer::processLevelAchieved()" );
			AndroidApp.processLevelAchievedAppsFlyerMainThread( level, diamond );
		}
	}

	public static void processLevelAchievedMainThread( Activity activity, int level, int diamond )
	{
		if( APPSFLYER_ENABLED )
		{
			Log.i( TAG, "app::AppAppsFlyer::processLevelAchievedMainThread()" );
			Map<String, Object> eventValue = new HashMap<String, Object>();
			// The level is sent under CONTENT_TYPE and diamond under CONTENT_ID, so the event
			// reports them under those parameter names.
			eventValue.put( AFInAppEventParameterName.CONTENT_TYPE, level );
			eventValue.put( AFInAppEventParameterName.CONTENT_ID, diamond );
			AppsFlyerLib.getInstance().trackEvent( activity, AFInAppEventType.LEVEL_ACHIEVED, eventValue );
		}
	}

	// --------------------------------
	public static void processPause()
	{
		Log.i( TAG, "app::AppAppsFlyer::processPause()" );
	}

	public static void processPurchase( String purchaseId, int price )
	{
		if( APPSFLYER_ENABLED )
		{
			Log.i( TAG, "app::AppAppsFlyer::processPurchase()" );
			AndroidApp.processPurchaseAppsFlyerMainThread( purchaseId, price );
		}
	}

	public static void processPurchaseMainThread( Activity activity, String purchaseId, int price )
	{
		if( APPSFLYER_ENABLED )
		{
			Log.i( TAG, "app::AppAppsFlyer::processPurchaseMainThread()" );
			Map<String, Object> eventValue = new HashMap<String, Object>();
			// The price becomes the revenue, paired with CURRENCY_CODE. CONTENT_TYPE is the
			// literal "category" and CONTENT_ID is the purchase id.
			eventValue.put( AFInAppEventParameterName.REVENUE, price );
			eventValue.put( AFInAppEventParameterName.CONTENT_TYPE, "category" );
			eventValue.put( AFInAppEventParameterName.CONTENT_ID, purchaseId );
			eventValue.put( AFInAppEventParameterName.CURRENCY, CURRENCY_CODE );

			AppsFlyerLib.getInstance().trackEvent( activity, AFInAppEventType.PURCHASE, eventValue );
		}
	}

	public static void processQuestClear( int questId )
	{
		if( APPSFLYER_ENABLED )
		{
			Log.i( TAG, "app::AppAppsFlyer::processQuestClear()" );
			AndroidApp.processQuestClearAppsFlyerMainThread( questId );
		}
	}

	public static void processQuestClearMainThread( Activity activity, int questId )
	{
		if( APPSFLYER_ENABLED )
		{
			Log.i( TAG, "app::AppAppsFlyer::processQuestClearMainThread()" );
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put( AFInAppEventParameterName.CONTENT_ID, questId );
			// A quest clear is tracked as a CONTENT_VIEW event, with the quest id as its content
			// id.
			AppsFlyerLib.getInstance().trackEvent( activity, AFInAppEventType.CONTENT_VIEW, eventValue );
		}
	}

	public static void processRegisterGUID( String guid )
	{
		Log.i( TAG, "app::AppAppsFlyer::processRegisterGUID()" );
		// A null guid leaves guid_ unchanged, but the UI-thread registration is posted either way.
		// setCustomerUserId then receives whatever guid_ holds when the Runnable runs.
		if( guid != null )
		{
			Log.i( TAG, guid_ );
			guid_ = guid;
		}
		AndroidApp.processRegisterGUIDAppsFlyerMainThread();
	}

	public static void processRegisterGUIDMainThread()
	{
		Log.i( TAG, "app::AppAppsFlyer::processRegisterGUIDMainThread()" );
		AppsFlyerLib.getInstance().setCustomerUserId( guid_ );
	}

	public static void processResume()
	{
		Log.i( TAG, "app::AppAppsFlyer::processResume()" );
	}

	public static void processStart( Activity activity )
	{
		if( APPSFLYER_ENABLED )
		{
			Log.i( TAG, "app::AppAppsFlyer::processStart()" );
			// Order of calls: init with DEV_KEY, then the currency code, then listener
			// registration, then sendDeepLinkData, all on the calling thread.
			AppsFlyerLib.getInstance().init( activity, DEV_KEY );
			AppsFlyerLib.getInstance().setCurrencyCode( CURRENCY_CODE );
			Log.d( TAG, "app::AppAppsFlyer::processStartMainThread() CurrencyCode=" + CURRENCY_CODE );

			AppsFlyerConversionListener afListener;
			// Each callback only logs. onAppOpenAttribution ignores its map, so attribution data
			// never reaches the rest of the app.
			afListener = new AppsFlyerConversionListener()
			{
				@Override
				public void onInstallConversionDataLoaded( Map<String, String> conversionData )
				{
					for( String attrName : conversionData.keySet() )
					{
						String attrValue = conversionData.get( attrName );
						Log.d( "AppsFlyer_3.1", "attribute: " + attrName + " = " + attrValue );
					}
				}

				@Override
				public void onInstallConversionFailure( String errorMessage )
				{
					Log.d( "AppsFlyer_3.1", "error getting conversion data: " + errorMessage );
				}

				@Override
				public void onAppOpenAttribution( Map<String, String> map )
				{
				}

				@Override
				public void onAttributionFailure( String s )
				{
					Log.d( "AppsFlyer_3.1", "error onAttributionFailure : " + s );
				}
			};

			AppsFlyerLib.getInstance().registerConversionListener( activity, afListener );
			AppsFlyerLib.getInstance().sendDeepLinkData( activity );
		}
	}

	public static void processTutorialCompletion( int tutorialId )
	{
		if( APPSFLYER_ENABLED )
		{
			Log.i( TAG, "app::AppAppsFlyer::processTutorialCompletion()" );
			AndroidApp.processTutorialCompletionAppsFlyerMainThread( tutorialId );
		}
	}

	public static void processTutorialCompletionMainThread( Activity activity, int tutorialId )
	{
		if( APPSFLYER_ENABLED )
		{
			Log.i( TAG, "app::AppAppsFlyer::processTutorialCompletionMainThread()" );
			Map<String, Object> eventValue = new HashMap<String, Object>();
			// SUCCESS is always 1, so only completed tutorials are reported here.
			eventValue.put( AFInAppEventParameterName.SUCCESS, 1 );
			eventValue.put( AFInAppEventParameterName.CONTENT_ID, tutorialId );
			AppsFlyerLib.getInstance().trackEvent( activity, AFInAppEventType.TUTORIAL_COMPLETION, eventValue );
		}
	}
};
// --------------------------------
