/*
 * Holds one activity in a public static field; init overwrites any earlier one.
 */
package com.android.aql;

import android.app.Activity;

// エンジンがダイアログ表示に使うアクティビティを保持する
public class MsgDialog
{
	public static Activity activity_ = null;

	public static void init( Activity activity )
	{
		activity_ = activity;
	}
}
