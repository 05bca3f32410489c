/*
 * Builds the GameHelper lazily on the first getGameHelper() call and passes itself as both the
 * activity and the listener. The helper's connection results therefore arrive at the two abstract
 * callbacks that subclasses implement.
 */
package com.android.app.basegameutils;

import android.app.Activity;

/** Activity owning one GameHelper; subclasses get its sign-in callbacks. */
public abstract class BaseGameActivity extends Activity implements GameHelper.GameHelperListener {
    private GameHelper helper;

    public GameHelper getGameHelper() {
        if (helper == null) helper = new GameHelper(this, this);
        return helper;
    }

    @Override public abstract void onSignInSucceeded();
    @Override public abstract void onSignInFailed();
}
