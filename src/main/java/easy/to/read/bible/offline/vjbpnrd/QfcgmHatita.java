/*
 * Shows the settings screen with an up arrow in the action bar, adds SettingsFragment only on a
 * first creation, and empties the stored ExtraData string every time the screen comes back to the
 * foreground.
 */
package easy.to.read.bible.offline.vjbpnrd;

import android.os.Bundle;

import app.settings.SettingsFragment;
import easy.to.read.bible.offline.BaseActivity;

/**
 * Settings screen. It only hosts SettingsFragment, which builds the preferences and the menu and
 * handles the up arrow.
 */
public class QfcgmHatita extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Themes without an action bar return null here, so the up arrow is set only when one
        // exists.
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // On recreation (for instance after a night-mode change) the fragment is restored.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // "ExtraData" is cleared on every resume.
        prefs.edit().putString("ExtraData", "").apply();
    }
}
