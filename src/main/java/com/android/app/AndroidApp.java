/*
 * Bridges a native rendering engine to the Android UI. Each instance keeps the surface size, the
 * render-setup state and an abort flag, and forwards its lifecycle calls to AppJni. Static members
 * hold the shared activity, the root frame layout, the banner container and the open text-entry
 * bar. setupLayout must run before the static methods, because they dereference activity_ or
 * frameLayout_. The process...MainThread methods post a Runnable with runOnUiThread and return 0
 * at once, so 0 only confirms the post. Text input opens through processImeOpen, which reports to
 * AppJni.imeStarted, and closes through processImeClose, which passes the typed text to
 * AppJni.imeFinished.
 */
package com.android.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.app.billing.InAppBilling;
import com.android.app.system.AndroidDevice;
import com.android.app.system.SoftKeyLayout;
import com.android.aql.Loader;
import com.android.aql.MsgDialog;

import java.nio.charset.Charset;

// --------------------------------
public class AndroidApp
{
	// ---------------------------- コンストラクタ
	public AndroidApp( Activity activity )
	{
		Log.i( TAG, String.format( "AndroidApp::AndroidApp()  start..." ) );
		// The activity becomes the device context, and abortWithMessage later builds its dialog on
		// it and finishes it.
		device.context = activity;

		// --------------------------------
		Log.i( TAG, String.format( "AndroidApp::AndroidApp()  setAssetManager()" ) );
		activity.getAssets();
		// The constructor gives the activity to each helper module before any of their features
		// run.
		Loader.setActivity( activity );
		MsgDialog.init( activity );

		// --------------------------------
		InAppBilling.init( activity );
		AppDownload.init( activity );
		AppNotification.init( activity );
		AppWebView.setup( activity );
	}

	private static String TAG;
	/**
	 * Bit 2 of flags_, value 4. abortWithMessage sets it and isAbort tests it.
	 */
	public static final int GLAPP_FLAG_ABORT	=	( 1 << 2 );

	/**
	 * Shared by all instances and assigned only in setupLayout. Each static method that posts to
	 * the UI thread dereferences it, so calling one before setupLayout throws
	 * NullPointerException.
	 */
	public static Activity			activity_;
	public static FrameLayout		frameLayout_;
	/**
	 * editText_ and softKeyLayout_ are non-null only while a text-entry bar is open.
	 * processImeClose treats a null softKeyLayout_ as meaning that nothing is open.
	 */
	public static AppCompatEditText		editText_;
	public static LinearLayoutCompat.LayoutParams	editTextLayoutParams_;
	public static SoftKeyLayout		softKeyLayout_;
	public static AppCompatButton		editButton_;
	/**
	 * Kept so that the measure listener in processImeOpen can move the bar by changing its top
	 * margin.
	 */
	public static FrameLayout.LayoutParams	keyBoardLayoutParams_;
	public static LinearLayout		bannerLayout_;

	/**
	 * The surface size passed to OpenGLTestSetup. The code shown here only reads these fields, so
	 * their owner must set them before resized or setup runs.
	 */
	public int			surface_width_		= 0;
	public int			surface_height_		= 0;
	/**
	 * True after setup and false after destroy. resized checks it so that setup runs once per
	 * render lifecycle.
	 */
	public boolean			renderInitFlags_	= false;
	public int		flags_				= 0;
	public AndroidDevice		device				= new AndroidDevice();

	static
	{
		TAG						= "AndroidApp";
		activity_			= null;
		frameLayout_			= null;
		editText_			= null;
		editTextLayoutParams_	= null;
		softKeyLayout_		= null;
		editButton_			= null;
		keyBoardLayoutParams_	= null;
		bannerLayout_			= null;
	}

	// --------------------------------
	public static void abortWithMessage( final AndroidApp app, final String message )
	{
		// The device is captured before posting so that the Runnable uses the same context for the
		// dialog and for finishing the activity.
		final AndroidDevice device = app.device;
		final Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				AlertDialog.Builder builder = new AlertDialog.Builder( device.context );

				builder.setTitle( "処理を中断します" );
				builder.setMessage( message );

				// The dialog cannot be cancelled, so OK is the only way to dismiss it, and OK
				// finishes the activity.
				builder.setCancelable( false );
				builder.setPositiveButton( "OK", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick( DialogInterface dialog, int which )
					{
						( (Activity)( device.context ) ).finish();
					}
				} );

				builder.show();
			}
		};

		( (Activity)( device.context) ).runOnUiThread( runnable );

		// The flag is set right after posting, without waiting for the dialog, so isAbort returns
		// true even before the dialog appears.
		app.flags_ |= GLAPP_FLAG_ABORT;
	}

	public static int processCloseBannerMainThread()
	{
		activity_.runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				AppNoahPass.processCloseBannerMainThread();
			}
		} );

		return 0;
	}

	/**
	 * Touches views, so it must run on the UI thread. When no bar is open it does nothing, so a
	 * second close does nothing, for example Enter followed by the OK button.
	 */
	public static void processImeClose( boolean isSetText )
	{
		if( softKeyLayout_ != null )
		{
			Log.i( TAG, String.format( "AndroidApp::processImeClose()  start..." ) );

			// --------------------------------
			if( isSetText == true )
			{
				// The text is read here because editText_ is set to null further down.
				AppJni.imeFinished( editText_.getText().toString() );
			}

			// --------------------------------
			InputMethodManager manager = (InputMethodManager)( activity_.getSystemService( Context.INPUT_METHOD_SERVICE ) );
			// The keyboard is hidden using the frame's window token, and focus moves back to the
			// frame before the bar is removed from it.
			manager.hideSoftInputFromWindow( frameLayout_.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );

			frameLayout_.requestFocus();
			frameLayout_.removeView( softKeyLayout_ );

			// Clearing these two references marks the bar as closed. The measure listener checks
			// softKeyLayout_ for null, so it stops repositioning after this point.
			softKeyLayout_		= null;
			editText_			= null;

			Log.i( TAG, String.format( "AndroidApp::processImeClose()  finish..." ) );
		}
	}

	public static void processImeCloseOnMainThread( final boolean isSetText )
	{
		activity_.runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				processImeClose( isSetText );
			}
		} );
	}

	/**
	 * The arguments are captured as finals for the posted Runnable, and the method returns 0
	 * before the bar exists.
	 */
	public static int processImeOnMainThread( final int type, final int maxLength, final byte[] textBytes, final int x, final int y, final int width, final int height )
	{
		activity_.runOnUiThread( new Runnable()
		{
			public void run()
			{
				processImeOpen( type, maxLength, textBytes, x, y, width, height );
			}
		} );

		return	0;
	}

	/**
	 * Builds a horizontal bar holding an edit field and an OK button, adds it over the frame,
	 * focuses the field and asks for the keyboard. textBytes are decoded as UTF-8 to give the
	 * initial text, and maxLength caps the field length. width and height size the edit field.
	 */
	public static void processImeOpen( final int type, final int maxLength, final byte[] textBytes, final int x, final int y, final int width, final int height )
	{
		Log.i( TAG, String.format( "AndroidApp::processImeOpen()  start..." ) );

		// --------------------------------
		String text = new String( textBytes, Charset.forName( "UTF-8" ) );

		// --------------------------------
		editText_ = new AppCompatEditText( activity_ );
		editText_.setTextColor( Color.BLACK );
		{
			// setFilters below replaces the field's filter list with only this one-element array,
			// so the length limit is the only filter.
			InputFilter[] filters = {};

			// --------------------------------
			{
				InputFilter.LengthFilter filter = new InputFilter.LengthFilter( maxLength );

				// --------------------------------
				filters = new InputFilter[]
				{
					filter
				};
			}

			// --------------------------------
			editText_.setFilters( filters );
		}
		editText_.setText( text, TextView.BufferType.NORMAL );
		// A key-down of Enter submits and closes the bar, and returning true consumes that press.
		// Other keys, and the Enter key-up, go on to normal handling.
		editText_.setOnKeyListener( new View.OnKeyListener()
		{
			@Override
			public boolean onKey( View v, int keyCode, KeyEvent event )
			{
				boolean result = false;

				// --------------------------------
				if( ( event.getAction() == KeyEvent.ACTION_DOWN )&&
					( keyCode == KeyEvent.KEYCODE_ENTER ) )
				{
					processImeClose( true );
					result	= true;
				}

				// --------------------------------
				return	result;
			}
		} );

		// A type of 2 selects number-only input. Any other value keeps the default text input.
		if( type == 2 )
		{
			editText_.setInputType( InputType.TYPE_CLASS_NUMBER );
		}

		// --------------------------------
		editButton_ = new AppCompatButton( activity_ );
		editButton_.setText( "OK" );
		editButton_.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				processImeClose( true );
			}
		} );

		// --------------------------------
		softKeyLayout_ = new SoftKeyLayout( activity_, frameLayout_ );
		softKeyLayout_.setBackgroundColor(Color.WHITE);
		softKeyLayout_.setOrientation( LinearLayout.HORIZONTAL );
		softKeyLayout_.setGravity( Gravity.CENTER );
		// When SoftKeyLayout reports a new top, the bar's top margin becomes that top minus the
		// edit-field height. For example, top 1200 and height 100 give a topMargin of 1100. The
		// null check skips the update before keyBoardLayoutParams_ is assigned below and after the
		// bar is closed.
		softKeyLayout_.setListener( new SoftKeyLayout.OnMeasureChangeListener()
		{
			@Override
			public void onMeasureChange( int top )
			{
				if( keyBoardLayoutParams_ != null && softKeyLayout_ != null )
				{
					keyBoardLayoutParams_.topMargin	= top - editTextLayoutParams_.height;

					softKeyLayout_.setLayoutParams( keyBoardLayoutParams_ );
				}
			}
		} );

		// The caller's width and height replace WRAP_CONTENT. The measure listener also reads this
		// height.
		editTextLayoutParams_ = new LinearLayoutCompat.LayoutParams( LinearLayoutCompat.LayoutParams.WRAP_CONTENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT );
		editTextLayoutParams_.width		= width;
		editTextLayoutParams_.height	= height;

		softKeyLayout_.addView( editText_, editTextLayoutParams_ );
		softKeyLayout_.addView( editButton_, new LinearLayoutCompat.LayoutParams( LinearLayoutCompat.LayoutParams.WRAP_CONTENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT ) );

		// --------------------------------
		keyBoardLayoutParams_ = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT );
		frameLayout_.addView( softKeyLayout_, keyBoardLayoutParams_ );

		// --------------------------------
		editText_.requestFocus();

		// --------------------------------
		Log.i( TAG, String.format( "AndroidApp::processImeOpen()  show keyboard..." ) );
		InputMethodManager manager = (InputMethodManager)activity_.getSystemService( Context.INPUT_METHOD_SERVICE );
		// The keyboard request comes after the field has taken focus, because showSoftInput acts
		// on the focused view.
		manager.showSoftInput( editText_, InputMethodManager.SHOW_IMPLICIT );

		// The native side receives the initial text once the bar is on screen.
		AppJni.imeStarted( editText_.getText().toString() );

		Log.i( TAG, String.format( "AndroidApp::processImeOpen()  finish..." ) );
	}

	/**
	 * Any exception from startActivity is logged and swallowed, for example when no activity
	 * handles the intent, so the caller gets no sign of failure.
	 */
	public static void processIntent( final Intent intent )
	{
		Log.i( TAG, String.format( "AndroidApp::processIntent()  start..." ) );

		// --------------------------------
		try
		{
			activity_.startActivity( intent );
		}
		catch( Exception exception )
		{
			Log.i( TAG, String.format( "AndroidApp::processIntent()  catch..." ) );
		}

		Log.i( TAG, String.format( "AndroidApp::processIntent()  finish..." ) );
	}

	/**
	 * This method and the other AppsFlyer and Metaps forwarders run their helper on the UI thread
	 * and pass activity_ along with the event values.
	 */
	public static int processLevelAchievedAppsFlyerMainThread( final int level, final int diamond )
	{
		activity_.runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				AppAppsFlyer.processLevelAchievedMainThread( activity_, level, diamond );
			}
		} );

		return 0;
	}

	/**
	 * Passes the bannerLayout_ created in setupLayout, so the banner goes into that top-centre
	 * container.
	 */
	public static int processOpenBannerMainThread()
	{
		activity_.runOnUiThread( new Runnable()
		{
			public void run()
			{
				AppNoahPass.processOpenBannerMainThread( bannerLayout_ );
			}
		} );

		return	0;
	}

	public static int processOpenOfferMainThread()
	{
		activity_.runOnUiThread( new Runnable()
		{
			public void run()
			{
				AppNoahPass.processOpenOfferMainThread();
			}
		} );

		return	0;
	}

	public static int processPurchaseAppsFlyerMainThread( final String purchaseId, final int price )
	{
		activity_.runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				AppAppsFlyer.processPurchaseMainThread( activity_, purchaseId, price );
			}
		} );

		return 0;
	}

	public static int processPurchaseMetapsMainThread( final String purchaseId, final int price )
	{
		activity_.runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				AppMetaps.processPurchaseMainThread( activity_, purchaseId, price );
			}
		} );

		return 0;
	}

	public static int processQuestClearAppsFlyerMainThread( final int questId )
	{
		activity_.runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				AppAppsFlyer.processQuestClearMainThread( activity_, questId );
			}
		} );

		return 0;
	}

	public static int processRegisterGUIDAppsFlyerMainThread()
	{
		activity_.runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				AppAppsFlyer.processRegisterGUIDMainThread();
			}
		} );

		return 0;
	}

	public static int processRegisterGUIDMainThread()
	{
		activity_.runOnUiThread( new Runnable()
		{
			public void run()
			{
				AppNoahPass.processRegisterGUIDMainThread();
			}
		} );

		return	0;
	}

	public static int processStartMainThread()
	{
		activity_.runOnUiThread( new Runnable()
		{
			public void run()
			{
				AppNoahPass.processStartMainThread( activity_ );
			}
		} );

		return	0;
	}

	public static int processTutorialCompletionAppsFlyerMainThread( final int tutorialId )
	{
		activity_.runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				AppAppsFlyer.processTutorialCompletionMainThread( activity_, tutorialId );
			}
		} );

		return 0;
	}

	// --------------------------------
	public void destroy()
	{
		// Native teardown runs first. Clearing the flag afterwards makes the next resized call run
		// setup again.
		AppJni.OpenGLTestExit();

		// --------------------------------
		renderInitFlags_	= false;
	}

	public void initialize()
	{
		AppJni.OpenGLTestInit();
	}

	/**
	 * Returns true once GLAPP_FLAG_ABORT has been set in flags_. No method here clears it.
	 */
	public boolean isAbort()
	{
		boolean	result;

		// --------------------------------
		if( ( flags_ & GLAPP_FLAG_ABORT ) != 0 )
		{
			result	= true;
		}
		else
		{
			result	= false;
		}

		return	result;
	}

	public void render()
	{
		AppJni.OpenGLTestViewUpdate();
	}

	/**
	 * Runs setup only when rendering is not yet set up. Later resizes do not pass new surface
	 * sizes to native code.
	 */
	public void resized()
	{
		Log.i( TAG, "AndroidApp::resized()" );

		if( renderInitFlags_ == false )
		{
			setup();
		}
	}

	/**
	 * OpenGLTestSetup gets the activity and the current surface size. The flag is set before
	 * OpenGLTestSetupTest runs.
	 */
	public void setup()
	{
		AppJni.OpenGLTestSetup( activity_, surface_width_, surface_height_ );
		renderInitFlags_ = true;

		// --------------------------------
		AppJni.OpenGLTestSetupTest();
	}

	/**
	 * Wraps the given view in a new FrameLayout that becomes the content view, with a vertical
	 * banner LinearLayout layered above it at top centre. Children added later, such as the
	 * text-entry bar, are drawn over both. This method fills the shared statics, so it must run
	 * before the other static methods.
	 */
	public void setupLayout( Activity activity, View view )
	{
		activity_		= activity;
		frameLayout_	= new FrameLayout( activity_ );
		frameLayout_.setId( 0x00000001 );
		frameLayout_.addView( view, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );

		bannerLayout_			= new LinearLayout( activity_ );
		bannerLayout_.setOrientation( LinearLayout.VERTICAL );
		bannerLayout_.setGravity( Gravity.TOP | Gravity.CENTER_HORIZONTAL );
		FrameLayout.LayoutParams lp	 = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT );
		lp.gravity				= Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		frameLayout_.addView( bannerLayout_, lp );

		activity.setContentView( frameLayout_ );
	}
}
// --------------------------------
