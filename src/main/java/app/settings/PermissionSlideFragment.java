/*
 * Shows one slide of an intro pager, taking its title, description, picture and background from
 * four parallel arrays by the position given to newInstance. Taps on the picture or action text
 * become a permission step for that slide. Location and phone-state slides go through
 * EasyPermissions with request codes 25 and 35, whose results return through
 * onRequestPermissionsResult to onPermissionsGranted or onPermissionsDenied for logging. Other
 * slides open a settings screen and record flags in preferences. onCreate must run first, since it
 * sets the context, preferences, font size and position that the later callbacks read.
 */
package app.settings;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import easy.to.read.bible.offline.MarkedDaughte;
import easy.to.read.bible.offline.R;
import easy.to.read.bible.offline.vjbpnrd.AnalyticsTracker;
import easy.to.read.bible.offline.vjbpnrd.AppHelper;

import pub.devrel.easypermissions.EasyPermissions;

import java.lang.ref.WeakReference;
import java.util.List;

public class PermissionSlideFragment extends Fragment implements EasyPermissions.PermissionCallbacks {

    /**
     * Index i of this array and the three below describes slide i, so all four keep seven entries
     * in the same order; the title id is also what handlePermissionItem and setUserVisibleHint
     * compare to choose an action.
     */
    private static final int[] titleIds = {
            R.string.zcracksGeax,
            R.string.bphariBoiling,
            R.string.btrickinEffect,
            R.string.xnchtgOpinion,
            R.string.hjubileRyfhs,
            R.string.onxaqPvoc,
            R.string.efaithGfiwy
    };
    private static final int[] descriptionIds = {
            R.string.dammihuEtqzp,
            R.string.aholyFrequen,
            R.string.hheatAqt,
            R.string.udrbgMeraiah,
            R.string.nhucHelamb,
            R.string.nhucHelamb,
            R.string.xunderwoGkmzc
    };
    private static final int[] imageIds = {
            R.drawable.passove_pleas,
            R.drawable.living_anothe,
            R.drawable.nothing_witnes,
            R.drawable.turned_secretl,
            R.drawable.agreem_soundin,
            R.drawable.mounta_childr,
            R.drawable.servant_taken
    };
    private static final int[] backgroundIds = {
            R.drawable.worship_doing,
            R.drawable.worship_doing,
            R.drawable.worship_doing,
            R.drawable.worship_doing,
            R.drawable.worship_doing,
            R.drawable.worship_doing,
            R.drawable.worship_doing
    };
    private final AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;
    private final AppHelper appHelper = AppHelper.INSTANCE;
    /**
     * Taken from the application object in onCreate, reset to 0 and written back in onDestroy, and
     * passed to openPermissionSettings when the slide becomes visible.
     */
    private int activeCount = 0;
    private final WeakHandler handler = new WeakHandler(this);
    /**
     * Any callback stored here is removed from handler on pause, on destroy and before each
     * permission step.
     */
    private Runnable pendingTask;
    private Context context;
    private SharedPreferences prefs;
    /**
     * Read from preferences in onCreate and turned into a font scale in onResume.
     */
    private int fontSize;
    /**
     * Index into all four slide arrays; stays 0 when no arguments bundle was set.
     */
    private int sliderPosition;

    /**
     * Values go in the arguments bundle so they survive recreation; onCreate reads them back.
     */
    public static PermissionSlideFragment newInstance(int position, int quantity) {
        PermissionSlideFragment fragment = new PermissionSlideFragment();
        Bundle args = new Bundle();
        args.putInt("slider-position", position);
        args.putInt("slider-quantity", quantity);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Request codes 25 (location) and 35 (phone state) must match the "Location" and "State"
     * branches in onPermissionsGranted and onPermissionsDenied.
     */
    private void requestPermission(int requestCode, String permission) {
        // Asks only while the permission is missing, so a slide whose permission is already held
        // shows no dialog and gets no granted or denied callback.
        if (!EasyPermissions.hasPermissions(context, permission)) {
            EasyPermissions.requestPermissions(
                    appHelper.buildPermissionRequest(context, this, requestCode, permission));
        }
    }

    /**
     * Maps a title string id to the same actions as handlePermissionItem, but leaves pendingTask
     * alone and logs no overlay grant; an id matching no branch does nothing.
     */
    private void openPermissionSettings(int title) {
        if (title == R.string.bphariBoiling) {
            requestPermission(25, Manifest.permission.ACCESS_COARSE_LOCATION);
        } else if (title == R.string.btrickinEffect) {
            requestPermission(35, Manifest.permission.READ_PHONE_STATE);
        } else if (title == R.string.xnchtgOpinion) {
            appHelper.requestOverlayPermission(context, this);
        } else if (title == R.string.hjubileRyfhs) {
            // Starts only the first intent in the helper's list that some installed activity can
            // handle, records both flags, then stops; if none resolves, nothing is started or
            // written.
            for (Intent intent : appHelper.autostartIntents) {
                if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    startActivity(intent);
                    if (prefs != null) {
                        // prefs is null when onCreate had no context; the default-prefs flag below
                        // is written either way.
                        prefs.edit().putInt("chinesePermission", 1).apply();
                    }
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_autostart", true).apply();
                    break;
                }
            }
        } else if (title == R.string.onxaqPvoc) {
            // Builds an explicit intent to a vendor permission editor and passes this package's
            // name as an extra so the editor opens on this app.
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
            startActivity(intent);
            if (prefs != null) {
                prefs.edit().putInt("xiaomiPermission", 1).apply();
            }
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_startinbg", true).apply();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the slide content is filled in
        // onViewCreated.
        return inflater.inflate(R.layout.without_peoples, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops anything still queued on handler before the fragment goes away.
        if (pendingTask != null) {
            handler.removeCallbacks(pendingTask);
        }
        // The reset value is pushed to the application object, where onCreate of later instances
        // reads it.
        activeCount = 0;
        ((MarkedDaughte) requireActivity().getApplication()).setActiveCount(activeCount);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Acts only when the slide becomes visible and is not the first one, at position 0.
        if (isVisibleToUser && sliderPosition > 0) {
            openPermissionSettings(activeCount);
            // For the location, phone-state, overlay, autostart and background-start titles, the
            // slide's title id is stored in the application; other titles leave the stored value
            // unchanged.
            if (titleIds[sliderPosition] == R.string.bphariBoiling ||
                    titleIds[sliderPosition] == R.string.btrickinEffect ||
                    titleIds[sliderPosition] == R.string.xnchtgOpinion ||
                    titleIds[sliderPosition] == R.string.hjubileRyfhs) {
                ((MarkedDaughte) requireActivity().getApplication()).setActiveCount(titleIds[sliderPosition]);
            } else if (titleIds[sliderPosition] == R.string.onxaqPvoc) {
                ((MarkedDaughte) requireActivity().getApplication()).setActiveCount(titleIds[sliderPosition]);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Same cancellation as onDestroy, so queued work does not run while paused.
        if (pendingTask != null) {
            handler.removeCallbacks(pendingTask);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped when onCreate got no context.
        if (context != null) {
            // Appends the stored size after "1.", so fontSize 2 gives "1.2f", which parses to 1.2,
            // and 15 gives 1.15.
            String fontSizeStr = "1." + fontSize + "f";
            appHelper.applyFontScale(context, getResources().getConfiguration(), Float.parseFloat(fontSizeStr));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Relies on context set in onCreate and on sliderPosition being a valid index into all
        // arrays.
        view.setBackground(ContextCompat.getDrawable(context, backgroundIds[sliderPosition]));

        TextView title = view.findViewById(R.id.atobiahVwidu);
        TextView desc = view.findViewById(R.id.description);
        ImageView image = view.findViewById(R.id.zgittithFmrng);

        title.setText(titleIds[sliderPosition]);
        desc.setText(descriptionIds[sliderPosition]);
        image.setImageResource(imageIds[sliderPosition]);

        // The action text is optional in the layout; it is hidden on the first-title slide and
        // relabelled on the last-title slide.
        final TextView actionView = view.findViewById(R.id.gcapernaOutst);
        if (actionView != null) {
            if (titleIds[sliderPosition] == R.string.zcracksGeax) {
                actionView.setVisibility(View.GONE);
            } else if (titleIds[sliderPosition] == R.string.efaithGfiwy) {
                actionView.setText(getString(R.string.iarmiesSquare));
            }
        }

        if (actionView != null) {
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Chooses by comparing the current label with the resource text, so only the
                    // relabelled slide opens the confirm dialog; every other slide runs the same
                    // permission step as a tap on the picture.
                    if (!actionView.getText().toString().equals(context.getText(R.string.iarmiesSquare).toString())) {
                        handlePermissionItem(sliderPosition);
                    } else {
                        // Not cancellable, so the user must pick a button; only the positive one
                        // stores neverPermissions and logs the choice.
                        new AlertDialog.Builder(context, R.style.popupRationaleStyle)
                                .setTitle(context.getString(R.string.yabramEdged))
                                .setMessage(context.getString(R.string.omeetiNeedl))
                                .setCancelable(false)
                                .setPositiveButton(context.getString(R.string.odeeperHezron), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        if (prefs != null) {
                                            prefs.edit().putBoolean("neverPermissions", true).apply();
                                        }
                                        tracker.logEvent(context, "Intro", "Click", "Never permissions");
                                    }
                                })
                                .setNegativeButton(context.getString(R.string.rangelsAchan), null)
                                .show();
                    }
                }
            });
        }

        // The picture is always clickable and goes straight to this slide's permission step.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handlePermissionItem(sliderPosition);
            }
        });
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> list) {
        // Codes other than 25 and 35 are not logged, but the toast below still shows.
        switch (requestCode) {
            case 25:
                tracker.logEvent(context, "Permission", "Location", "Denied");
                break;
            case 35:
                tracker.logEvent(context, "Permission", "State", "Denied");
                break;
        }
        Toast.makeText(context, String.valueOf(getResources().getText(R.string.thusbaAbiezr)), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> list) {
        // Only logs the result; other request codes are ignored.
        switch (requestCode) {
            case 25:
                tracker.logEvent(context, "Permission", "Location", "Granted");
                break;
            case 35:
                tracker.logEvent(context, "Permission", "State", "Granted");
                break;
        }
    }

    /**
     * Public step run by both click listeners: it cancels pending work first, then chooses an
     * action by the title id at this position.
     */
    public void handlePermissionItem(int position) {
        if (pendingTask != null) {
            handler.removeCallbacks(pendingTask);
        }
        if (titleIds[position] == R.string.bphariBoiling) {
            requestPermission(25, Manifest.permission.ACCESS_COARSE_LOCATION);
        } else if (titleIds[position] == R.string.btrickinEffect) {
            requestPermission(35, Manifest.permission.READ_PHONE_STATE);
        } else if (titleIds[position] == R.string.xnchtgOpinion) {
            // The overlay grant is logged only when the helper returns true.
            if (appHelper.requestOverlayPermission(context, this)) {
                tracker.logEvent(context, "Permission", "Overlay", "Granted");
            }
        } else if (titleIds[position] == R.string.hjubileRyfhs) {
            for (Intent intent : appHelper.autostartIntents) {
                if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    startActivity(intent);
                    if (prefs != null) {
                        prefs.edit().putInt("chinesePermission", 1).apply();
                    }
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_autostart", true).apply();
                    break;
                }
            }
        } else if (titleIds[position] == R.string.onxaqPvoc) {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
            startActivity(intent);
            if (prefs != null) {
                prefs.edit().putInt("xiaomiPermission", 1).apply();
            }
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_startinbg", true).apply();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this fragment with the same request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Overlay permission is a runtime setting only from API 23, and every activity result here
        // is checked against it, whatever its request code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context.getApplicationContext())) {
                Toast.makeText(context, String.valueOf(getResources().getText(R.string.thusbaAbiezr)), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If getContext() returns null, context and prefs stay null, which is why the prefs uses
        // check for null.
        context = getContext();
        if (context != null) {
            prefs = appHelper.getPreferences(context);
            // The default size comes from a string resource parsed as an integer.
            fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.ogenerBethl)));
        }
        // Starts from the value the application holds, which onDestroy sets back to 0.
        activeCount = ((MarkedDaughte) requireActivity().getApplication()).getActiveCount();
        if (getArguments() != null) {
            // A missing key reads as 0, so a bundle without a position shows the first slide.
            sliderPosition = getArguments().getInt("slider-position");
            getArguments().getInt("slider-quantity");
        }
    }

    /**
     * Uses the no-argument Handler constructor, so it binds to the looper of the thread that
     * creates the fragment.
     */
    private static class WeakHandler extends Handler {
        public WeakHandler(PermissionSlideFragment fragment) {
            new WeakReference(fragment);
        }
    }
}
