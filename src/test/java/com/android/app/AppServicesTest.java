/*
 * Exercises the smaller bridges between the game core and Android against the launched activity:
 * device info lookup, disk space, keep-screen-on, opening URLs, and AppWebView's placement,
 * loading, link routing, cache settings and teardown. Calls from the web view to the core are read
 * back from AndroidHost's core log.
 */
package com.android.app;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import host.AndroidHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppServicesTest
{
	@Rule
	public final AndroidHost.Game game = new AndroidHost.Game();

	@Test
	public void deviceInfo()
	{
		assertEquals( Build.VERSION.RELEASE, AppDeviceInfo.getDeviceInfo( "VERSION.RELEASE" ) );
		assertEquals( Build.MODEL, AppDeviceInfo.getDeviceInfo( "MODEL" ) );
		assertEquals( Build.PRODUCT, AppDeviceInfo.getDeviceInfo( "PRODUCT" ) );
		// SERIAL is expected to come back as an empty string.
		assertEquals( "", AppDeviceInfo.getDeviceInfo( "SERIAL" ) );
	}

	@Test
	public void diskSpaceAndSleepMode()
	{
		assertTrue( AppDownload.getDiskSpace( game.activity.getFilesDir().getPath() ) > 0 );
		// A path that does not exist gives 0 instead of an error.
		assertEquals( 0, AppDownload.getDiskSpace( "/no/such/dir" ) );
		// The sense is inverted: disabling sleep mode sets FLAG_KEEP_SCREEN_ON, and enabling it
		// clears the flag.
		AppDownload.setSleepMode( false );
		assertNotEquals( 0, game.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
		AppDownload.setSleepMode( true );
		assertEquals( 0, game.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
	}

	@Test
	public void openUrlStartsAViewIntent()
	{
		assertEquals( 0, AppIntent.openUrl( "https://example.com/news" ) );
		Intent started = shadowOf( game.activity ).getNextStartedActivity();
		assertEquals( Intent.ACTION_VIEW, started.getAction() );
		assertEquals( "https://example.com/news", started.getDataString() );
		// 0 means the view intent was started; a null URL gives -1.
		assertEquals( -1, AppIntent.openUrl( null ) );
	}

	@Test
	public void webViewPlacesLoadsAndReports()
	{
		AppWebView page = new AppWebView();
		ViewGroup content = game.activity.findViewById( android.R.id.content );
		// Creating AppWebView adds a FrameLayout as the content view's last child, with the
		// WebView at index 0.
		FrameLayout layout = (FrameLayout)content.getChildAt( content.getChildCount() - 1 );
		WebView web = (WebView)layout.getChildAt( 0 );
		ShadowWebView shadow = shadowOf( web );
		assertTrue( web.getSettings().getUserAgentString().endsWith( " gamesd" ) );

		// 300 becomes the width and 20 the top margin of the WebView's layout params.
		page.setRect( 10, 20, 300, 400 );
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)web.getLayoutParams();
		assertEquals( 300, params.width );
		assertEquals( 20, params.topMargin );
		page.setVisible( false );
		assertEquals( View.GONE, web.getVisibility() );
		page.setVisible( true );
		assertEquals( View.VISIBLE, web.getVisibility() );

		page.loadUrl( "https://example.com/page" );
		assertEquals( "https://example.com/page", shadow.getLastLoadedUrl() );
		WebViewClient client = shadow.getWebViewClient();
		client.onPageFinished( web, "https://example.com/page" );
		client.onReceivedError( web, -2, "offline", "https://example.com/page" );
		client.onPageFinished( web, "https://example.com/page" );
		page.loadUrl( "https://example.com/next" );
		client.onPageFinished( web, "https://example.com/next" );
		// loadFinish(true) marks the finish that follows onReceivedError; the next loadUrl resets
		// it, so the next page's finish reports false again.
		assertEquals( "[loadFinish(false), loadFinish(true), loadFinish(false)]", AndroidHost.coreLog().subList( AndroidHost.coreLog().size() - 3, AndroidHost.coreLog().size() ).toString() );

		// Plain links stay in the WebView. native: links go to the core as nativeCall with the
		// scheme stripped, browser: links open the rest of the URL in an outside activity, and
		// market: links are started unchanged.
		assertFalse( client.shouldOverrideUrlLoading( web, "https://example.com/link" ) );
		assertTrue( client.shouldOverrideUrlLoading( web, "native:buy?item=1" ) );
		assertTrue( AndroidHost.coreLog().contains( "nativeCall(buy?item=1)" ) );
		assertTrue( client.shouldOverrideUrlLoading( web, "browser:https://example.com/out" ) );
		assertEquals( "https://example.com/out", shadowOf( game.activity ).getNextStartedActivity().getDataString() );
		assertTrue( client.shouldOverrideUrlLoading( web, "market://details?id=x" ) );
		assertEquals( "market://details?id=x", shadowOf( game.activity ).getNextStartedActivity().getDataString() );

		// Disabling the cache switches to LOAD_NO_CACHE; enabling it restores LOAD_DEFAULT.
		page.setUseCache( false );
		assertEquals( WebSettings.LOAD_NO_CACHE, web.getSettings().getCacheMode() );
		page.setUseCache( true );
		assertEquals( WebSettings.LOAD_DEFAULT, web.getSettings().getCacheMode() );
		page.clearCache( true );
		assertTrue( shadow.didClearCacheIncludeDiskFiles() );

		// destroy both destroys the WebView and removes it from its layout.
		page.destroy();
		assertTrue( shadow.wasDestroyCalled() );
		assertEquals( 0, layout.getChildCount() );
	}
}
