/*
 * Holds one activity in a public static field; setActivity overwrites any earlier one.
 */
package com.android.aql;

import android.app.Activity;

// エンジンが読み込みに使うアクティビティを保持する
public class Loader
{
	public static Activity activity_ = null;

	public static void setActivity( Activity activity )
	{
		activity_ = activity;
	}
}
