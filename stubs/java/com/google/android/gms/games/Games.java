// Stand-in for Google Play services' Games API (stubs/): the API token for sign-in and the
// player's achievements, kept in memory for this process.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.LinkedHashSet;
import java.util.Set;

public final class Games {
    public static final Api API = new Api();

    private Games() {}

    public static final class Achievements {
        private static final String TAG = "Games.Achievements";
        public static final String ACTION_VIEW = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";
        public static final String EXTRA_UNLOCKED = "unlocked";
        private static final Set<String> unlocked = new LinkedHashSet<>();

        private Achievements() {}

        /** Records the id for the signed-in player; dropped if the client is not connected. */
        public static void unlock(GoogleApiClient client, String id) {
            if (!client.isConnected()) {
                Log.w(TAG, "unlock(" + id + ") dropped: not signed in");
                return;
            }
            synchronized (unlocked) { unlocked.add(id); }
            Log.i(TAG, "unlock(" + id + ")");
        }

        /** The achievements screen, with the unlocked ids as a String[] extra. */
        public static Intent getAchievementsIntent(GoogleApiClient client) {
            String[] ids;
            synchronized (unlocked) { ids = unlocked.toArray(new String[0]); }
            return new Intent(ACTION_VIEW).putExtra(EXTRA_UNLOCKED, ids);
        }
    }
}
