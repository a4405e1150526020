/*
 * Decides where a cold start goes: the intro on a true first run, home after an optional delayed
 * splash ad, or straight home. Any toolbar action carried by the launching intent is saved to
 * preferences before that choice, so it survives the hop through the splash to home. The screen
 * finishes itself after starting the next one.
 */
package easy.to.read.bible.offline.raspnjehoad;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Window;

import easy.to.read.bible.offline.BaseActivity;
import easy.to.read.bible.offline.DamagedKnees;
import easy.to.read.bible.offline.MarkedDaughte;
import easy.to.read.bible.offline.R;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Launcher. The first run (no counted run yet) goes to the intro HeritQuiet with the permission
 * flags it reads; later runs show the splash ad when it is on and then open DamagedKnees with
 * "Ref" = "Splash". A toolbar button of BarabbaSeated arrives with its action under "Action"; it
 * is kept as "ExtraData", which DamagedKnees opens once it is up.
 */
public class FrontKingd extends BaseActivity {

    private static final long SPLASH_WAIT_MS = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.front_kingd);

        String action = getIntent().getStringExtra("Action");
        if (action != null) {
            // Saved before branching, so DamagedKnees finds it whichever way this screen exits.
            prefs.edit().putString("ExtraData", action).apply();
        }

        // An incoming action skips the intro even when no run has been counted yet.
        if (prefs.getInt("numRun", 0) == 0 && action == null) {
            openIntro();
        } else if (MarkedDaughte.isSplashEnabled) {
            // The splash stays up a moment so that the app-open ad, whose load the process start
            // began (MarkedDaughte.onMoveToForeground), can arrive; with no ad home opens at once.
            new Handler(Looper.getMainLooper()).postDelayed(this::showSplashAd, SPLASH_WAIT_MS);
        } else {
            openHome();
        }
    }

    private void showSplashAd() {
        // The delayed callback still fires after the user has left; this guard keeps a finishing
        // screen from showing an ad or opening home.
        if (isFinishing()) {
            return;    // left during the splash
        }
        ((MarkedDaughte) getApplication()).showSplashAd(this, new MarkedDaughte.AdClosedListener() {
            @Override
            public void onClosed() {
                // On the splash path home opens only from this callback; this screen does not open
                // it any other way there.
                openHome();
            }
        });
    }

    private void openHome() {
        Intent intent = new Intent(this, DamagedKnees.class);
        intent.putExtra("Ref", "Splash");
        startActivity(intent);
        // finish() takes the launcher off the back stack, so Back from home does not return here.
        finish();
    }

    private void openIntro() {
        boolean isChinese = false;
        // Is_Chinese becomes true as soon as any autostart manager in AppHelper's list resolves on
        // this device.
        for (Intent autostart : appHelper.autostartIntents) {
            if (getPackageManager().resolveActivity(autostart, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                isChinese = true;
                break;
            }
        }

        Intent intent = new Intent(this, HeritQuiet.class);
        intent.putExtra("Perm_Location", EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION));
        intent.putExtra("Perm_State", EasyPermissions.hasPermissions(this, Manifest.permission.READ_PHONE_STATE));
        // Below API 23 the overlay permission is granted at install.
        intent.putExtra("Perm_Overlay", Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this));
        intent.putExtra("Perm_Chinese", prefs.getInt("chinesePermission", 0) == 1);
        intent.putExtra("Perm_Xiaomi", prefs.getInt("xiaomiPermission", 0) == 1);
        intent.putExtra("Is_Chinese", isChinese);
        intent.putExtra("Is_Xiaomi", "xiaomi".equalsIgnoreCase(Build.MANUFACTURER));
        startActivity(intent);
        finish();
    }
}
