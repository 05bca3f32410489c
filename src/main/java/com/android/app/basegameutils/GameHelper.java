/*
 * Turns GoogleApiClient connection events into sign-in results for one listener fixed at
 * construction. beginUserInitiatedSignIn or reconnectClient starts a connection. The client then
 * calls onConnected, which reports success, or onConnectionFailed, which reports failure.
 * Signed-in state is read straight from the client, and a suspension is only logged, so the
 * listener hears nothing until a later connection attempt completes.
 */
package com.android.app.basegameutils;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/** Play Games sign-in over a GoogleApiClient with Games.API; reports to a GameHelperListener. */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "app::GameHelper";

    public interface GameHelperListener {
        void onSignInSucceeded();
        void onSignInFailed();
    }

    private final GameHelperListener listener;
    private final GoogleApiClient client;

    public GameHelper(Activity activity, GameHelperListener listener) {
        this.listener = listener;
        client = new GoogleApiClient.Builder(activity, this, this).addApi(Games.API).build();
    }

    public GoogleApiClient getApiClient() { return client; }

    /**
     * Follows the live connection, so it becomes false after disconnect() or a suspension without
     * any listener call.
     */
    public boolean isSignedIn() { return client.isConnected(); }

    public void beginUserInitiatedSignIn() {
        Log.i(TAG, "beginUserInitiatedSignIn()");
        client.connect();
    }

    /** Signs out. */
    public void disconnect() {
        Log.i(TAG, "disconnect()");
        client.disconnect();
    }

    public void reconnectClient() {
        Log.i(TAG, "reconnectClient()");
        // A connected client is cycled with reconnect() and an unconnected one is connected fresh.
        // Either way, the outcome comes back through onConnected or onConnectionFailed.
        if (client.isConnected()) client.reconnect(); else client.connect();
    }

    @Override public void onConnected(Bundle connectionHint) {
        Log.i(TAG, "onConnected(): signed in");
        listener.onSignInSucceeded();
    }

    @Override public void onConnectionSuspended(int cause) {
        Log.i(TAG, "onConnectionSuspended(" + cause + ")");
    }

    @Override public void onConnectionFailed(ConnectionResult result) {
        Log.w(TAG, "onConnectionFailed(): error " + result.getErrorCode());
        // No resolution is attempted with the ConnectionResult: its error code is logged and
        // failure is reported.
        listener.onSignInFailed();
    }
}
