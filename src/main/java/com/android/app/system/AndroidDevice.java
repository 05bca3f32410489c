/*
 * Holds the context and GL objects as public mutable fields shared by whoever holds the instance,
 * plus a sleep helper.
 */
package com.android.app.system;

import android.content.Context;

// --------------------------------
public class AndroidDevice
{
	public Context		context		= null;
	public GLManager	glManager	= null;
	public GLContext	viewContext	= null;	// サーフェイス作成までは null

	public static void sleep( int ms )
	{
		try {
			// Returns early without error if interrupted.
			Thread.sleep( ms );
		} catch ( Exception e ) {
			;
		}
	}
}
// --------------------------------
