/*
 * Follows the app from its launch intent through every activity it starts within its own package,
 * then dumps the final screen. The visible texts go to standard output and a PNG of the decor view
 * is written to a file. It asserts nothing and fails only if a step throws.
 */
package easy.to.read.bible.offline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start example: Robolectric plays the device. It lays out the app's data folder as a new
 * install has it, launches the manifest's MAIN/LAUNCHER activity with the real Application, lets
 * the main looper run the app's delays, follows the activities it starts, then prints the visible
 * texts of the screen that stays and writes it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

    @Test
    public void start() throws Exception {
        // The path is relative to the working directory; removing and recreating it leaves an
        // empty databases folder there.
        File data = new File("data/data/easy.to.read.bible.offline/databases");
        deleteAll(data);
        data.mkdirs();

        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        // The loop stops when nothing more is started, or when the next intent has no component or
        // points outside the app's package, such as a view intent for a browser.
        while (next != null && next.getComponent() != null
                && app.getPackageName().equals(next.getComponent().getPackageName())) {
            System.out.println("start: " + next.getComponent().getShortClassName());
            screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            // Ten seconds of main-looper time let delayed posts such as a splash timer fire, so
            // the activity they start is queued before the next read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            next = shadowOf(app).getNextStartedActivity();
        }
        View root = screen.getWindow().getDecorView();
        System.out.println("screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
        print(root);
        // The bitmap takes the decor view's laid-out size, which comes from the 360dp by 640dp
        // qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/start.png");
    }

    private static void print(View view) {
        // isShown is false if the view or any ancestor is not visible, so a hidden layout skips
        // its whole subtree.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        // listFiles gives null for a plain file or a missing path, so those are simply deleted.
        // Directories are emptied depth first, because delete fails on a directory that still has
        // children.
        if (children != null) for (File child : children) deleteAll(child);
        file.delete();
    }
}
