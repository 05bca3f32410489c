/*
 * Drives a GL render loop on its own thread for a native app, fed by SurfaceView callbacks and
 * activity lifecycle calls. initialize sets the holder format, registers the surface callback and
 * builds the GLManager. The first surfaceCreated publishes app.device.viewContext, and run() waits
 * for it before binding, initializing the app and starting the loader and main threads. The loop
 * then calls AppJni.render and postFrontBuffer while status is RUN and the surface exists. The
 * volatile status is shared by the lifecycle calls, the surface callbacks and the loop, and GL
 * resources are released in surfaceDestroyed only once status is DESTROY.
 */
package com.android.app;

import android.graphics.PixelFormat;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.android.app.system.AndroidDevice;
import com.android.app.system.GLContext;
import com.android.app.system.GLManager;
import com.android.aql.Graphics;

/////////////////////////////////////////////////////////////////////////////////////////////////
public class RenderThread extends java.lang.Thread
{
    static final String TAG = "RenderThread";

	// メンバー
	/////////////////////////////////////////////////////////////////////////////////////
	private enum Status
	{
		/**
		 * RUN lets the loop render, PAUSE makes it unbind the context and idle, and DESTROY ends
		 * the loop and lets surfaceDestroyed free the GL context and manager.
		 */
		RUN,
		PAUSE,
		DESTROY,
	};

	/**
	 * Stays null until run() has initialized the app, so onDestroy uses it to tell whether the
	 * worker threads exist.
	 */
	private MainThread				mainThread_;
	private LoaderThread			loaderThread_;
	/**
	 * Written from the UI thread and surface callbacks and read by the render loop, hence
	 * volatile.
	 */
	private volatile Status			status = Status.RUN;
	/**
	 * Becomes true only at the very end of run(), after app.destroy() and the final unbind.
	 */
	private volatile boolean		isDeleted_ = false;
	private final AndroidApp		app;


	/////////////////////////////////////////////////////////////////////////////////////
	public RenderThread( AndroidApp app )
	{
	    this.app = app;
	}

	/////////////////////////////////////////////////////////////////////////////////////
	private boolean isAvailable()
	{
		return status != Status.DESTROY;
	}

	/////////////////////////////////////////////////////////////////////////////////////
	private void waitBindContext()
	{
		// Polls in 1 ms steps with no timeout, so it blocks for as long as the surface stays
		// unbound, unavailable or 0 wide or high.
		GLContext context = app.device.viewContext;
		while( !context.isBinded() ) AndroidDevice.sleep( 1 );
		// バインドできた
		while( !context.isSurfaceAvailable() ) AndroidDevice.sleep( 1 );

		// サーフェースサイズが０じゃなくなるまで待つ
		while( ( context.getSurfaceWidth() == 0 ) || ( context.getSurfaceHeight() == 0 ) ) AndroidDevice.sleep( 1 );
	}

	/////////////////////////////////////////////////////////////////////////////////////
	private void waitUnbindContext()
	{
		// Same polling idea as waitBindContext but at 10 ms steps, returning once the context
		// reports unbound.
		GLContext context = app.device.viewContext;
		while( context.isBinded() ) AndroidDevice.sleep( 10 );
	}

	/////////////////////////////////////////////////////////////////////////////////////
	// サーフェイスビューの初期化処理
	public void initialize( SurfaceView surfaceView )
	{
		Log.i( TAG, "RenderThread::initialize()" );
		SurfaceHolder sh = surfaceView.getHolder();
		// RGBA_8888 matches the RGBA8 color spec given to the GLManager below.
		sh.setFormat( PixelFormat.RGBA_8888 );
		sh.addCallback( new SurfaceHolderCallback() );

		// GLマネージャーの作成と初期化
        app.device.glManager = new GLManager();
        app.device.glManager.initialize( GLManager.ColorSpec.RGBA8 );

		// Cleared here so a reused instance reports not deleted until its next run() finishes.
		isDeleted_ = false;
	}

	/////////////////////////////////////////////////////////////////////////////////////
	public boolean isDeleted()
	{
		return isDeleted_;
	}

	/////////////////////////////////////////////////////////////////////////////////////
	public void onDestroy()
	{
		// Guards against a second call; once status is DESTROY this method does nothing.
		if ( status != Status.DESTROY ) {
			AppJni.onDestroy();
			// before run() has started the main and loader threads there is nothing to wait for or join
			while ( mainThread_ != null && ( !mainThread_.isEnd() || !loaderThread_.isEnd() ) ) AndroidDevice.sleep( 1 );
			// Setting DESTROY only after both worker threads report isEnd() makes the render loop
			// exit, so the join below waits for run() to destroy the app and unbind.
			status = Status.DESTROY;
			try {
				if ( mainThread_ != null ) join();
			} catch ( Exception e ) {
			}
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////
	public void onPause()
	{
        // PAUSE makes the loop unbind the context on its next pass, so the surface can be swapped
        // safely.
        AppJni.onPause();
		Graphics.renderDisenable();
		status = Status.PAUSE;
	}

	/////////////////////////////////////////////////////////////////////////////////////
	public void onResume()
	{
        AppJni.onResume();
        // Rendering is re-enabled here only if the context is still bound; otherwise the loop
        // rebinds it first.
        if (app.device.viewContext != null && app.device.viewContext.isBinded()) {
    		Graphics.renderEnable();
        }
        status = Status.RUN;
	}

	/////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void run()
	{
		Log.i( TAG, "RenderThread::run()  start ..." );
		// 初回のサーフェイス作成コールバックが呼ばれるのを待つ
		while( app.device.viewContext == null ) AndroidDevice.sleep( 1 );

		// サーフェイスコンテキストの取得
		GLContext context = app.device.viewContext;

		// サーフェイスが有効化されるのを待つ
		while( !context.isSurfaceAvailable() && isAvailable() ){ AndroidDevice.sleep( 1 ); }
		// サーフェイスをバインドしておく
		context.bind();
		// バインドが完了するのを待つ
		waitBindContext();

		// The app is initialized with the context bound, and the surface size is stored before
		// setup() so the loop can detect later resizes by comparison.
		Log.i( TAG, "app initialize ... start" );
        app.initialize();

        // 各種情報を取得
        app.surface_width_ = context.getSurfaceWidth();
        app.surface_height_ = context.getSurfaceHeight();
        app.setup();

		Log.i( TAG, "app initialize ... end" );

		//----------------------------------------------------------
		// スレッド作成
		loaderThread_ = new LoaderThread( app );
		// The loader thread is started before the main thread, and both see a fully set-up app.
		loaderThread_.start();
		mainThread_ = new MainThread( app );
		mainThread_.start();

		//----------------------------------------------------------
		// レンダーループ
		Log.i( TAG, "RenderThread::run()  Render Loop start ..." );
		// Exits when onDestroy sets DESTROY or the app reports abort.
		while ( isAvailable() && !app.isAbort() ) {
			if ( status == Status.RUN && context.isSurfaceAvailable() ) {
				// A pause or surface change leaves the context unbound, so it is rebound here
				// before drawing.
				if ( !context.isBinded() ) {
					context.bind();
					waitBindContext();
				}

				// サイズ変更されていたら通知
				if ( ( app.surface_width_ != context.getSurfaceWidth() ) || ( app.surface_height_ != context.getSurfaceHeight() ) ) {
					// Example: a 1080x1920 surface rotated to 1920x1080 updates both fields and
					// calls resized() once.
					app.surface_width_ = context.getSurfaceWidth();
					app.surface_height_ = context.getSurfaceHeight();
					app.resized();
				}

				// A zero dimension skips the frame rather than drawing into an empty surface.
				if ( ( app.surface_width_ != 0 ) && ( app.surface_height_ != 0 ) ) {
					AppJni.render();
					context.postFrontBuffer();
				}
			}
			else
			{
				// Unbinding while paused or surfaceless releases the surface for the callbacks to
				// change.
				if ( context.isBinded() ) context.unbind();
				AndroidDevice.sleep( 1 );
			}
		}
        Log.i( TAG, "RenderThread::run()  Render Loop end ..." );

		// アプリの破棄
        Log.d( TAG, "app destroy ... start" );
        // Teardown happens on this thread so it follows the last rendered frame.
        app.destroy();
        Log.d( TAG, "app destroy ... end" );

		// サーフェイスをアンバインドしておく
		context.unbind();

		isDeleted_ = true;
	}

	/////////////////////////////////////////////////////////////////////////////////////
	// サーフェイスホルダーコールバッククラス
	private class SurfaceHolderCallback implements android.view.SurfaceHolder.Callback
	{
		/////////////////////////////////////////////////////////////////////////////////////
		@Override
		public void surfaceChanged( SurfaceHolder holder, int format, int width, int height )
		{
			Log.i( TAG, String.format( "SurfaceHolderCallback::surfaceChanged( fmt(%d) (%d x %d) )", format, width, height ) );

			// サーフェイスコンテキストの取得
			GLContext context = app.device.viewContext;

			// Forcing PAUSE while swapping the surface keeps the loop from rendering into it; the
			// previous status is restored afterwards so a running app resumes and a destroying one
			// stays DESTROY.
			Status prevStatus = status;
			status = Status.PAUSE;

			if ( context.isBinded() ) {
				Log.i( TAG, "surfaceChanged() : viewContext.unbind()" );
				context.unbind();
			}

			// コンテキストの転送サーフェイスを変更
			context.onSurfaceChanged( holder, width, height );
			status = prevStatus;
		}

		/////////////////////////////////////////////////////////////////////////////////////
		@Override
		public void surfaceCreated( SurfaceHolder holder )
		{
			Log.i( TAG, "SurfaceHolderCallback::surfaceCreated()" );
			// Only the first surfaceCreated builds a context; later ones reuse the existing one,
			// whose surface is set by surfaceChanged.
			if ( app.device.viewContext == null ) {
				// GLContext作成
				GLContext context = new GLContext( app.device.glManager );
				app.device.viewContext = context;
			}
		}

		/////////////////////////////////////////////////////////////////////////////////////
		@Override
		public void surfaceDestroyed( SurfaceHolder holder )
		{
			Log.i( TAG, "SurfaceHolderCallback::surfaceDestroyed()" );

			// ビューコンテキストの取得
			GLContext context = app.device.viewContext;

			// DESTROY is kept so the teardown check below still sees it.
			if ( status != Status.DESTROY ) {
				status = Status.PAUSE;
			}

			if ( context.isBinded() ) {
				Log.i( TAG, "surfaceDestroyed() : viewContext.unbind()" );
				context.unbind();
			}

			// コンテキストの転送サーフェイスを解除
			context.onSurfaceDestroyed();

			// GL context and manager are destroyed only on final teardown, not on an ordinary
			// pause.
			if ( status == Status.DESTROY ) {
				Log.i( TAG, "Status.DESTROY" );
				context.destroy();
				app.device.glManager.destroy();
			}
		}
	}

}
