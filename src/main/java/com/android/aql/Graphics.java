/*
 * Declares the native render enable and disable calls; the static block loads their library on
 * first use.
 */
package com.android.aql;

// GL サーフェイスのバインド／アンバインドをエンジンに伝える
public class Graphics
{
	public static native void renderEnable();
	public static native void renderDisenable();

	static
	{
		System.loadLibrary( "AndroidAppCpp" );
	}
}
