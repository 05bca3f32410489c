// Stand-in for the Play Store's in-app billing service interface (stubs/): the four v3 calls the game uses.
// No AIDL proxy: in this host the service is local, so asInterface hands back the Stub itself.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface
{
	int isBillingSupported( int apiVersion, String packageName, String type ) throws RemoteException;
	Bundle getPurchases( int apiVersion, String packageName, String type, String continuationToken ) throws RemoteException;
	Bundle getBuyIntent( int apiVersion, String packageName, String sku, String type, String developerPayload ) throws RemoteException;
	int consumePurchase( int apiVersion, String packageName, String purchaseToken ) throws RemoteException;

	abstract static class Stub extends Binder implements IInAppBillingService
	{
		static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub() { attachInterface( this, DESCRIPTOR ); }

		public static IInAppBillingService asInterface( IBinder b )
		{
			// Remote binders give null here, unlike AIDL stubs, which return a proxy.
			return b == null ? null : (IInAppBillingService) b.queryLocalInterface( DESCRIPTOR );
		}

		@Override
		public IBinder asBinder() { return this; }
	}
}
