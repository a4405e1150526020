// Stand-in for facebook-share's com.facebook.share.widget.ShareDialog. The real facebook-share
// 16.0.0 resolves and links, but its static initializer throws "The SDK has not been initialized"
// because the app never initializes FacebookSdk (no Facebook app id, no init provider), so every
// share tap would crash. Like the real dialog without the Facebook app, this one shares through
// the web: it opens Facebook's link-share page for the content's URL and quote in a browser. The last
// content shown is kept for tests.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.facebook.share.model.ShareLinkContent;

/**
 * There is no registerCallback here, unlike the real dialog, so the caller never learns how a
 * share ended.
 */
public class ShareDialog {

    /** The content of the last show() call (tests read it). */
    public static volatile ShareLinkContent lastShown;

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(ShareLinkContent content) {
        lastShown = content;
        Uri page = Uri.parse("https://www.facebook.com/sharer/sharer.php").buildUpon()
                .appendQueryParameter("u", String.valueOf(content.getContentUrl()))
                .appendQueryParameter("quote", content.getQuote())
                .build();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, page));
        } catch (ActivityNotFoundException e) {
            // No browser: nothing to share with.
        }
    }
}
