/*
 * Hosts the game: on creation it builds an AndroidApp, a SurfaceView and a RenderThread, starts
 * that thread, and then starts the AppMetaps, AppNoahPass and AppAppsFlyer helpers. Pause, resume
 * and destroy are forwarded to the render thread. Touches are narrowed to at most two tracked
 * pointers and passed to InputOutputDevices as down, move, up or cancel codes, and the back key is
 * offered to InputOutputDevices first. As the Noah listener it updates static flags and counters
 * in AppNoahPass and retries failed requests up to three times.
 */
package jp.Fenrano.RideDeSmash;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import com.android.app.AndroidApp;
import com.android.app.AppAchievement;
import com.android.app.AppAppsFlyer;
import com.android.app.AppIntent;
import com.android.app.AppMetaps;
import com.android.app.AppNoahPass;
import com.android.app.RenderThread;
import com.android.app.basegameutils.BaseGameActivity;
import com.android.app.billing.InAppBilling;
import com.android.aql.InputOutputDevices;

import jp.noahapps.sdk.Noah;

public class AndriodAppActivity 
	extends 
	    BaseGameActivity
	    implements
	    	Noah.On15minutesListener ,
	    	Noah.OnBannerListener,
	    	Noah.OnBannerViewListener,
	    	Noah.OnCommittedListener,
	    	Noah.OnConnectedListener,
	    	Noah.OnDeletedListener,
	    	Noah.OnGUIDListener,
	    	Noah.OnReviewListener,
	    	Noah.OnRewardViewListener
{
    private static String TAG = "Activity";

    private static Handler          guiThreadHandler;    
    /**
     * Static, so these outlive a single activity instance within the process; isCreated_ lets a
     * new onCreate find a render thread left by an earlier instance.
     */
    private static SurfaceView      view_ = null;
    private static RenderThread     renderThread_  = null;
    private static boolean          isCreated_ = false;
    
    /**
     * Ids of the two tracked touches, -1 when a slot is free; after every event, slot 2 is filled
     * only if slot 1 is.
     */
    int   pointerId1_ = -1;
    int   pointerId2_ = -1;
    
    
    
    /**
     * Any render thread left by an earlier instance is stopped first and polled every millisecond
     * until isDeleted reports true, so two render threads never run together.
     */
    @Override protected void onCreate( Bundle icicle )
    {
    	if (isCreated_ == true) {
    		Log.i( TAG, "    already created ..." );
    		renderThread_.onDestroy();
    		while(renderThread_.isDeleted() == false) {
    	            try {
    	                Thread.sleep( 1 );
    	            } catch (Exception e) {
    	                ;
    	            }    			
    		}
   		    renderThread_ = null;
  		    isCreated_ = false;
    	}
        Log.i( TAG, "AndriodAppActivity::onCreate()" );
        super.onCreate( icicle );
        guiThreadHandler = new Handler();
        AndroidApp app = new AndroidApp(this);
        renderThread_  = new RenderThread(app);
        view_ = new SurfaceView(this);
        // The layout has to hold the view before the render thread is initialized with it and
        // started.
        app.setupLayout(this, view_);
        renderThread_.initialize(view_);
        renderThread_.start();
        isCreated_ = true;
        
        // メッタップス
        AppMetaps.processStart(this);
        
        // ノア
        AppNoahPass.clear();
        AppNoahPass.processStart();

        // アップスフライヤー
        AppAppsFlyer.processStart(this);
    }


    @Override
    protected void onStart()
    {
        Log.i( TAG, "AndriodAppActivity::onStart()");
        super.onStart();
        
        // メッタップス
        AppMetaps.processOnStart(this);
    }

    @Override
    protected void onStop()
    {
        Log.i( TAG, "AndriodAppActivity::onStop()" );
        super.onStop();
        
        // メッタップス
        AppMetaps.processOnStop(this);
    }    
    
    
    @Override protected void onPause()
    {
        Log.i( TAG, "AndriodAppActivity::onPause()" );
        super.onPause();
        // When the activity is finishing, the render thread is also destroyed here rather than
        // only in onDestroy, which calls onDestroy on it again.
        renderThread_.onPause();
        if (isFinishing()) {
        	renderThread_.onDestroy();
        }
    }

    
    
    
    @Override protected void onRestart()
    {
        Log.i( TAG, "AndriodAppActivity::onRestart()" );
   	    super.onRestart();
    }


    @Override protected void onResume()
    {
        Log.i( TAG, "AndriodAppActivity::onResume()" );
        super.onResume();
        renderThread_.onResume();
    }


    @Override protected void onDestroy()
    {
        Log.i( TAG, "AndriodAppActivity::onDestroy()" );
        super.onDestroy();
        renderThread_.onDestroy();
        // Clearing the flag means the next onCreate builds a fresh thread without waiting on this
        // one.
        isCreated_ = false;
    }

    
    @Override  public void onConfigurationChanged(Configuration config)
    {
    	Log.i( TAG, "AndriodAppActivity::onConfigurationChanged()" );
        super.onConfigurationChanged(config);
    }

    
    /**
     * When InputOutputDevices.onBackKeyDown returns true, false is returned and the default back
     * handling is skipped; any other key, or a false result, goes to super.
     */
    @Override public boolean onKeyDown( int keyCode, KeyEvent event ) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean ret = InputOutputDevices.onBackKeyDown();
            if (ret) {
                return(false);
             }
        }
        return super.onKeyDown(keyCode, event);
    }    

    


    /**
     * Trace: finger A (id 0) down fills slot 1 and sends code 0; finger B (id 1) arrives as
     * POINTER_DOWN and fills slot 2; when A lifts, an up (code 2) is sent for id 0, slot 1
     * empties, and the step at the end moves id 1 into slot 1. A third finger is ignored while
     * both slots are full.
     */
    @Override public boolean onTouchEvent(MotionEvent event)
    {
        final int  eventAction = event.getActionMasked();
        final int  pointerIndex = event.getActionIndex();
        int pointerId = event.getPointerId(pointerIndex);
        // InputOutputDevices actions: 0 = down, 1 = move, 2 = up, 3 = cancel
        switch(eventAction) {
          case MotionEvent.ACTION_UP:
          case MotionEvent.ACTION_POINTER_UP:
            if (pointerId1_ == pointerId) {
            	// If the id is no longer in the event, no up is sent, but the slot is still freed.
            	int ptrIndex = event.findPointerIndex(pointerId1_);
            	if (ptrIndex != -1) {
            		InputOutputDevices.onTouchEvent(pointerId1_, 2, 0, (int)event.getX(ptrIndex), (int)event.getY(ptrIndex));
            	}
            	pointerId1_ = -1;
            }
            if (pointerId2_ == pointerId) {
            	int ptrIndex = event.findPointerIndex(pointerId2_);
            	if (ptrIndex != -1) {
            		InputOutputDevices.onTouchEvent(pointerId2_, 2, 0, (int)event.getX(ptrIndex), (int)event.getY(ptrIndex));
            	}
            	pointerId2_ = -1;
            }
        	break;
          // A stale id can still hold slot 1, in which case the next free slot is used; if both
          // are taken, the touch is dropped.
          case MotionEvent.ACTION_DOWN:
            if (pointerId1_ == -1) {
            	pointerId1_ = pointerId;
            	InputOutputDevices.onTouchEvent(pointerId1_, 0, 0, (int)event.getX(pointerIndex), (int)event.getY(pointerIndex));
            } else if (pointerId2_ == -1) {
            	pointerId2_ = pointerId;
            	InputOutputDevices.onTouchEvent(pointerId2_, 0, 0, (int)event.getX(pointerIndex), (int)event.getY(pointerIndex));
            }
        	break;
	       case  MotionEvent.ACTION_POINTER_DOWN:
     			// Slot 2 is tried first because slot 1 normally already holds the primary finger.
     			if (pointerId2_ == -1) {
            		pointerId2_ = pointerId;
            		int ptrIndex = event.findPointerIndex(pointerId2_);
            		InputOutputDevices.onTouchEvent(pointerId2_, 0, 0, (int)event.getX(ptrIndex), (int)event.getY(ptrIndex));
    			} else if (pointerId1_ == -1) {
            		pointerId1_ = pointerId;
            		int ptrIndex = event.findPointerIndex(pointerId1_);
            		InputOutputDevices.onTouchEvent(pointerId1_, 0, 0, (int)event.getX(ptrIndex), (int)event.getY(ptrIndex));
    			}
        	break;
         case  MotionEvent.ACTION_MOVE:
        	// A move event carries every pointer, so each tracked id is looked up separately.
        	if (pointerId1_ != -1) {
            	int ptrIndex = event.findPointerIndex(pointerId1_);
            	if (ptrIndex != -1) {
            		InputOutputDevices.onTouchEvent(pointerId1_, 1, 0, (int)event.getX(ptrIndex), (int)event.getY(ptrIndex));
            	}
        	}
        	if (pointerId2_ != -1) {
            	int ptrIndex = event.findPointerIndex(pointerId2_);
            	if (ptrIndex != -1) {
            		InputOutputDevices.onTouchEvent(pointerId2_, 1, 0, (int)event.getX(ptrIndex), (int)event.getY(ptrIndex));
                }
        	}
        	break;
         case  MotionEvent.ACTION_CANCEL:
        	// Each tracked pointer gets a cancel (code 3), at 0,0 when it is missing from the
        	// event, and both slots end up free.
        	if (pointerId1_ != -1) {
            	int ptrIndex = event.findPointerIndex(pointerId1_);
            	if (ptrIndex != -1) {
            		InputOutputDevices.onTouchEvent(pointerId1_, 3, 0, (int)event.getX(ptrIndex), (int)event.getY(ptrIndex));
            	} else {
            		InputOutputDevices.onTouchEvent(pointerId1_, 3, 0, 0, 0);
            	}
            	pointerId1_ = -1;
        	}
        	if (pointerId2_ != -1) {
            	int ptrIndex = event.findPointerIndex(pointerId2_);
            	if (ptrIndex != -1) {
            		InputOutputDevices.onTouchEvent(pointerId2_, 3, 0, (int)event.getX(ptrIndex), (int)event.getY(ptrIndex));
            	} else {
            		InputOutputDevices.onTouchEvent(pointerId2_, 3, 0, 0, 0);
            	}
            	pointerId2_ = -1;
        	}
          	break;
    	}
    	// Moves a lone second pointer into slot 1, keeping the rule that slot 2 is used only
    	// alongside slot 1.
    	if ((pointerId1_ == -1) && (pointerId2_ != -1)) {
    		pointerId1_ = pointerId2_;
    		pointerId2_ = -1;
    	}
    	// Runs for every touch event, whatever its action.
    	AndroidApp.processImeClose(true);
    	return super.onTouchEvent(event);
    }        

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	// アプリ内課金 / Google play service 用
    	InAppBilling.onActivityResultCall(requestCode, resultCode, data);
    	AppAchievement.onActivityResultCall(requestCode, resultCode, data);
    }
    
    
    @Override
    protected void onNewIntent(Intent intent) {
    	 super.onNewIntent(intent);
         Log.i( TAG, "AndriodAppActivity::onNewIntent()" );
    	 
    	 Uri url = intent.getData();
    	 if (url != null) {
    		 String scheme 		= url.getScheme();
    		 String controller 	= url.getHost();
    		 String action 		= url.getLastPathSegment();
    		 
    		 
    		 // A URI with scheme smashdragoon and host misp forwards its id, access_token and
    		 // id_token query values to AppIntent; a missing parameter arrives as null.
    		 if (scheme.equals("smashdragoon")) {
    			 if ("misp".equals(controller)) {
    				 String id 				= url.getQueryParameter("id");
    				 String access_token 	= url.getQueryParameter("access_token");
    				 String id_token 		= url.getQueryParameter("id_token");
					 AppIntent.receiveMispIntent(id, access_token, id_token);
    			 } else if ("partytrack".equals(controller)) {
    				 try {
    					 String id 				= url.getQueryParameter("id");
    				 } catch(Exception e) {
    					 ;
    				 }
    			 }
    		 }
    		 
    	 }
    }
    
    
    
    @Override
    public void onSignInSucceeded() {
        Log.i( TAG, " sign in play service");
    	// Sign-in callbacks from BaseGameActivity are passed straight to AppAchievement.
    	AppAchievement.signInSucceeded();
    }
    
    @Override
    public void onSignInFailed() {
        Log.i( TAG, " failed sign in play service ..." );
        AppAchievement.signInFailed();
    }
    
    
    ///////////////////////////   ノアパス
    @Override
    public void on15minutes() {
        Log.i( TAG, "NoahPass on15minutes" );
    }
    
    @Override
    public void onConnect(int result) {
    	switch( result ){
        case Noah.STATUS_SUCCESS :
            Log.i( TAG, "NoahPass onConnect Noah.STATUS_SUCCESS" );
        	// reconnectCount_ is shared with onGUID and onBanner, so success in any of them resets
        	// the retry budget for all three.
        	AppNoahPass.reconnectCount_ = 0;
            // ネットワークに接続された時に呼び出される
            AppNoahPass.connected_ = true;
            // The GUID is registered here only if it is not yet set and guid_ is non-empty, and a
            // banner requested before connecting is opened now.
            if ((AppNoahPass.setGUID_ == false) && (AppNoahPass.guid_.length() != 0)) {
            	AppNoahPass.processRegisterGUID(null);
            }
            if (AppNoahPass.afterConnectBanner_ == true) {
            	AppNoahPass.afterConnectBanner_ = false;
            	AppNoahPass.processOpenBanner();
            }
            break;
        case Noah.STATUS_UNCONNECTED :
        case Noah.STATUS_FAILURE :
            Log.i( TAG, "NoahPass onConnect Noah.STATUS_FAILURE" );
            // Three failures move the count 0→1→2→3, each retrying processStart; a fourth sees 3,
            // gives up and resets to 0, so a later series starts fresh.
            if (AppNoahPass.reconnectCount_ < 3) {
            	AppNoahPass.reconnectCount_++;
                Log.i( TAG, "NoahPass onConnect do reconnect" );
            	AppNoahPass.processStart();
            } else {
                Log.i( TAG, "NoahPass onConnect reconnection failed" );
            	AppNoahPass.reconnectCount_ = 0;
            }
            // ネットワークへの接続に失敗した場合に呼び出される
            break;
        }
     }
    
     @Override
     public void onDelete(int result) {
    	 Log.i( TAG, "NoahPass onDelete" );
     }
    
    @Override
    public void onBannerView(int result, View view) {
        Log.i( TAG, "NoahPass onBannerView" );
    } 
    
    @Override
    public void onRewardView(int result, View view) {
        Log.i( TAG, "NoahPass onRewardView" );
    }
   
    @Override
    public void onCommit(int result, String action_id) {
    	switch( result ){
        case Noah.STATUS_COMMIT_OVER :
            Log.i( TAG, "NoahPass onCommit Noah.STATUS_COMMIT_OVER" );
        	if (action_id != null) {
        		Log.i( TAG, action_id );
        	}
        	// Commits use their own counter, reconnectCountCommit_; both COMMIT_OVER and SUCCESS
        	// count as committed.
        	AppNoahPass.reconnectCountCommit_ = 0;
        	AppNoahPass.commited_ = true;
            break;
        case Noah.STATUS_SUCCESS :
            Log.i( TAG, "NoahPass onCommit Noah.STATUS_SUCCESS" );
        	if (action_id != null) {
        		Log.i( TAG, action_id );
        	}
        	AppNoahPass.reconnectCountCommit_ = 0;
        	AppNoahPass.commited_ = true;
            break;
        case Noah.STATUS_UNCONNECTED :
            // UNCONNECTED falls through into FAILURE on purpose, and the result check keeps the
            // FAILURE log line from printing for it.
            Log.i( TAG, "NoahPass onCommit Noah.STATUS_UNCONNECTED" );
        case Noah.STATUS_FAILURE :
        	if (result == Noah.STATUS_FAILURE) {
        		Log.i( TAG, "NoahPass onCommit Noah.STATUS_FAILURE" );
        	}
        	if (action_id != null) {
        		Log.i( TAG, action_id );
        	}
            if (AppNoahPass.reconnectCountCommit_ < 3) {
            	AppNoahPass.reconnectCountCommit_++;
                Log.i( TAG, "NoahPass onCommit do reconnect" );
            	AppNoahPass.processCommit();
            } else {
                Log.i( TAG, "NoahPass onCommit reconnection failed" );
            	AppNoahPass.reconnectCountCommit_ = 0;
            }
            break;
        }
    }
		
    @Override
    public void onGUID(int result) {
    	switch( result ){
        case Noah.STATUS_SUCCESS :
            Log.i( TAG, "NoahPass onGUID Noah.STATUS_SUCCESS" );
        	AppNoahPass.reconnectCount_ = 0;
        	// Once setGUID_ is set, onConnect no longer registers the GUID; an offer requested
        	// before this point is opened now.
        	AppNoahPass.setGUID_ = true;
        	if (AppNoahPass.afterConnectOffer_ == true) {
        		AppNoahPass.afterConnectOffer_ = false;
        		AppNoahPass.processOpenOffer();
        	}
            break;
        case Noah.STATUS_UNCONNECTED :
            Log.i( TAG, "NoahPass onGUID Noah.STATUS_UNCONNECTED" );
        case Noah.STATUS_FAILURE :
        	if (result == Noah.STATUS_FAILURE) {
        		Log.i( TAG, "NoahPass onGUID Noah.STATUS_FAILURE" );
        	}
            // Failure retries registration with the same three-try limit as onConnect.
            if (AppNoahPass.reconnectCount_ < 3) {
            	AppNoahPass.reconnectCount_++;
                Log.i( TAG, "NoahPass onGUID do reconnect" );
            	AppNoahPass.processRegisterGUID(null);
            } else {
                Log.i( TAG, "NoahPass onGUID reconnection failed" );
            	AppNoahPass.reconnectCount_ = 0;
            }
            break;
        }
     }
    
    @Override
    public void onReview(int result) {
    }

    @Override
    public void onBanner(int result) {
    	switch(result) {
         	case Noah.STATUS_SUCCESS :
		        Log.i( TAG, "NoahPass onBanner Noah.STATUS_SUCCESS" );
	        	AppNoahPass.reconnectCount_ = 0;
		        break;
         	case Noah.STATUS_UNCONNECTED :
         		Log.i( TAG, "NoahPass onBanner Noah.STATUS_UNCONNECTED" );
		    case Noah.STATUS_FAILURE : 
		    	if (result == Noah.STATUS_FAILURE) {
		    		Log.i( TAG, "NoahPass onBanner Noah.STATUS_FAILURE" );
		    	}
				// Failed banner loads retry processOpenBanner up to three times on the shared
				// counter.
				if (AppNoahPass.reconnectCount_ < 3) {
					AppNoahPass.reconnectCount_++;
					Log.i( TAG, "NoahPass onBanner do reconnect" );
					AppNoahPass.processOpenBanner();
				} else {
		        	AppNoahPass.reconnectCount_ = 0;
	        		Log.i( TAG, "NoahPass onBanner reconnection failed" );
				}
			    break;
		    // Touch, close and variation-change events only reset the shared counter.
		    case Noah.STATUS_TOUCHED :
		        // バナークリック
		        Log.i( TAG, "NoahPass onBanner Noah.STATUS_TOUCHED" );
	        	AppNoahPass.reconnectCount_ = 0;
		        break;
		    case Noah.STATUS_CLOSE :
		        // バナー×ボタンクリック
		        Log.i( TAG, "NoahPass onBanner Noah.STATUS_CLOSE" );
	        	AppNoahPass.reconnectCount_ = 0;
		        break;
		    case Noah.STATUS_CHANGE :
		        // バナーバリエーション切替
		        Log.i( TAG, "NoahPass onBanner Noah.STATUS_CHANGE" );
	        	AppNoahPass.reconnectCount_ = 0;
		        break;
    	}
    }
}
