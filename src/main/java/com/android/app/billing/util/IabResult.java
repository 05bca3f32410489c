package com.android.app.billing.util;

// Outcome of one billing call: a Play Store response code (0 = OK) or one of IabHelper's own negative codes.
public class IabResult
{
	private final int mResponse;
	private final String mMessage;

	/**
	 * The message only appears in toString(); no getter returns it.
	 */
	public IabResult( int response, String message )
	{
		mResponse = response;
		mMessage = message;
	}

	public int getResponse() { return mResponse; }
	/**
	 * Only 0 is success; the helper's negative codes are failures too.
	 */
	public boolean isSuccess() { return mResponse == 0; }
	public boolean isFailure() { return !isSuccess(); }

	@Override
	public String toString()
	{
		return "IabResult: " + mMessage + " (response " + mResponse + ")";
	}
}
