/*
 * Robolectric tests that drive the launched game activity and check the calls recorded in
 * AndroidHost.coreLog(), one string per native call. They cover the engine lifecycle from the
 * OpenGL test setup to destroy, the splitting of a multi-touch event into per-pointer onTouchEvent
 * calls, and the back key. They also cover a deep link, the IME input bar and the abort dialog.
 */
package com.android.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;

import host.AndroidHost;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AndroidAppTest
{
	@Rule
	public final AndroidHost.Game game = new AndroidHost.Game();

	// pointers as { id, x, y } triples
	private void touch( int action, int index, int... pointers )
	{
		// Three ints per pointer; for example, {0,10,20, 1,30,40} is two pointers with ids 0 and
		// 1.
		int count = pointers.length / 3;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for( int i = 0; i < count; i++ )
		{
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = pointers[i * 3];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = pointers[i * 3 + 1];
			coords[i].y = pointers[i * 3 + 2];
		}
		long now = SystemClock.uptimeMillis();
		// The pointer index goes above ACTION_POINTER_INDEX_SHIFT (8), so ACTION_POINTER_DOWN (5)
		// with index 1 gives 5 | 1 << 8 = 261.
		int masked = action | ( index << MotionEvent.ACTION_POINTER_INDEX_SHIFT );
		// Down time and event time are equal; metaState and buttonState are 0, precision is 1, and
		// device id, edge flags, source and flags are all 0.
		game.activity.dispatchTouchEvent( MotionEvent.obtain( now, now, masked, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0 ) );
	}

	@Test
	public void startRendersAndLifecycleEndsTheEngine() throws Exception
	{
		// Waits for the setup calls made at launch; the second wait returns the logged line, which
		// must carry the 720x1280 size.
		AndroidHost.waitForCore( "OpenGLTestInit()" );
		assertEquals( "OpenGLTestSetup(activity, 720, 1280)", AndroidHost.waitForCore( "OpenGLTestSetup(" ) );
		// Gives the render thread time to draw, so the frame count logged at onPause is not zero.
		Thread.sleep( 100 );
		game.controller.pause();
		assertNotEquals( "onPause() frames=0", AndroidHost.waitForCore( "onPause()" ) );
		game.controller.resume();
		AndroidHost.finish( game.controller );
		List<String> log = AndroidHost.coreLog();
		// the render thread is joined: the engine's loops ended and the app was destroyed before finish returned
		assertTrue( log.toString(), log.indexOf( "onDestroy()" ) < log.indexOf( "mainLoop end" ) );
		assertTrue( log.contains( "loaderLoop end" ) );
		// OpenGLTestExit is second to last, so exactly one entry follows it.
		assertTrue( log.get( log.size() - 2 ).startsWith( "OpenGLTestExit()" ) );
		// The call after the surface unbind from pause is onResume.
		assertEquals( "onResume()", log.get( log.indexOf( "renderDisenable()" ) + 1 ) );
		// Leaves game.controller pointing at a running activity again after the finish above.
		game.controller = AndroidHost.launch();
	}

	@Test
	public void touchTracksTwoPointers()
	{
		// Each event logs one onTouchEvent per pointer it affects. Down, pointer down, pointer up
		// and up log only the acting pointer, and a move logs every pointer. The action codes are
		// 0 for down, 1 for move and 2 for up. After POINTER_UP at index 0 lifts id 0, id 1 alone
		// moves and ends.
		touch( MotionEvent.ACTION_DOWN, 0, 0, 10, 20 );
		touch( MotionEvent.ACTION_POINTER_DOWN, 1, 0, 10, 20, 1, 30, 40 );
		touch( MotionEvent.ACTION_MOVE, 0, 0, 11, 21, 1, 31, 41 );
		touch( MotionEvent.ACTION_POINTER_UP, 0, 0, 11, 21, 1, 31, 41 );
		touch( MotionEvent.ACTION_MOVE, 0, 1, 32, 42 );
		touch( MotionEvent.ACTION_UP, 0, 1, 33, 43 );
		List<String> log = AndroidHost.coreLog();
		// Starts at the first down so entries logged earlier during launch are skipped.
		List<String> touches = log.subList( log.indexOf( "onTouchEvent(0, 0, 0, 10, 20)" ), log.size() );
		assertEquals( List.of( "onTouchEvent(0, 0, 0, 10, 20)", "onTouchEvent(1, 0, 0, 30, 40)",
			"onTouchEvent(0, 1, 0, 11, 21)", "onTouchEvent(1, 1, 0, 31, 41)", "onTouchEvent(0, 2, 0, 11, 21)",
			"onTouchEvent(1, 1, 0, 32, 42)", "onTouchEvent(1, 2, 0, 33, 43)" ), touches );
	}

	@Test
	public void backKeyGoesToTheEngine()
	{
		// A full back press reaches the engine's onBackKeyDown, and the activity must still not be
		// finishing afterwards.
		game.activity.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK ) );
		game.activity.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK ) );
		assertTrue( AndroidHost.coreLog().contains( "onBackKeyDown()" ) );
		assertFalse( game.activity.isFinishing() );
	}

	@Test
	public void deepLinkReachesTheEngine()
	{
		// The id, access_token and id_token query values reach the native call in that order.
		game.controller.newIntent( new Intent( Intent.ACTION_VIEW, Uri.parse( "smashdragoon://misp?id=42&access_token=tok&id_token=idt" ) ) );
		assertTrue( AndroidHost.coreLog().contains( "receiveMispIntentNative(42, tok, idt)" ) );
	}

	@Test
	public void inputBarHandsItsTextToTheEngine()
	{
		// The field opens as a number field with 12. After 3456 is appended the engine receives
		// 1234, so the text is cut to four characters.
		AndroidApp.processImeOnMainThread( 2, 4, "12".getBytes(), 0, 0, 300, 80 );
		assertTrue( AndroidHost.coreLog().contains( "imeStarted(12)" ) );
		assertEquals( InputType.TYPE_CLASS_NUMBER, AndroidApp.editText_.getInputType() );
		AndroidApp.editText_.getText().append( "3456" );
		AndroidApp.editText_.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER ) );
		assertTrue( AndroidHost.coreLog().contains( "imeFinished(1234)" ) );
		// Enter finishes the input and removes the soft-key layout.
		assertNull( AndroidApp.softKeyLayout_ );

		// A field opened this way lacks the number class; its edit button finishes with the text,
		// and the frame layout then holds 2 children.
		AndroidApp.processImeOpen( 0, 10, "ok".getBytes(), 0, 0, 300, 80 );
		assertEquals( 0, AndroidApp.editText_.getInputType() & InputType.TYPE_CLASS_NUMBER );
		AndroidApp.editButton_.performClick();
		assertTrue( AndroidHost.coreLog().contains( "imeFinished(ok)" ) );
		assertEquals( 2, AndroidApp.frameLayout_.getChildCount() );

		// A touch while the bar is open finishes with the current text and clears editText_.
		AndroidApp.processImeOpen( 0, 10, "tap".getBytes(), 0, 0, 300, 80 );
		touch( MotionEvent.ACTION_DOWN, 0, 0, 5, 5 );
		assertTrue( AndroidHost.coreLog().contains( "imeFinished(tap)" ) );
		assertNull( AndroidApp.editText_ );
	}

	@Test
	public void abortShowsADialogWhoseOkFinishes()
	{
		// A separate instance made directly, so its abort flag starts false.
		AndroidApp app = new AndroidApp( game.activity );
		assertFalse( app.isAbort() );
		AndroidApp.abortWithMessage( app, "broken" );
		assertTrue( app.isAbort() );
		AlertDialog dialog = (AlertDialog)ShadowAlertDialog.getLatestDialog();
		assertEquals( "broken", shadowOf( dialog ).getMessage() );
		dialog.getButton( DialogInterface.BUTTON_POSITIVE ).performClick();
		// The finish shows only after the main looper runs its queued work.
		shadowOf( Looper.getMainLooper() ).idle();
		assertTrue( game.activity.isFinishing() );
	}
}
