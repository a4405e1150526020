/*
 * Activity that applies the saved night mode, logs that settings were opened from the
 * notification, and starts QfcgmHatita without adding it to the back stack.
 */
package easy.to.read.bible.offline.vjbpnrd;

import android.content.Intent;
import android.os.Bundle;

import easy.to.read.bible.offline.BaseActivity;
import androidx.appcompat.app.AppCompatDelegate;

public class RespectNight extends BaseActivity {

    @Override
    public void onBackPressed() {
        finish();
    }

    int modType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The default 1 equals AppCompatDelegate.MODE_NIGHT_NO. The stored value goes straight
        // into setDefaultNightMode.
        modType = prefs.getInt("modType", 1);
        AppCompatDelegate.setDefaultNightMode(modType);

        AnalyticsTracker.INSTANCE.logEvent(this, "Settings", "Open", "From notification");

        Intent intent = new Intent(this, QfcgmHatita.class);
        // With NO_HISTORY, the settings screen is not kept in the task after the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }

}
