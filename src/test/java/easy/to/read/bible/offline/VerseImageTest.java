/*
 * Drives the RecordeCursing screen and checks what it shows and which intents its taps start. A
 * screen starts either with the extras daily() builds or with none. With none, its verse comes
 * from the bless rows of bible.db that unsent() left with sent = 0, so unsent() must run before
 * the start. tap() clicks a view, calls idle() and returns nextStarted(), and every reader or
 * share assertion reads that result. Preferences and the shadow package manager are set before the
 * start or tap they affect.
 */
package easy.to.read.bible.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.TypedValue;
import android.widget.TextView;

import org.junit.Test;

import easy.to.read.bible.offline.raspnjehoad.RecordeCursing;
import easy.to.read.bible.offline.raspnjehoad.WineserConsc;
import easy.to.read.bible.offline.vjbpnrd.AppHelper;

public class VerseImageTest extends AppTest {
    /**
     * Texts of the bless rows holding Genesis 1:1 and John 1:5, which the random-mode tests
     * expect.
     */
    private static final String GEN_1_1 = "In the beginning of this book the reader finds a short sample line.";
    private static final String JOHN_1_5 = "Keep this word in your heart and walk in kindness.";

    /** The extras the daily notification, the menus and the lists send. */
    private Intent daily(String text) {
        // Worked case: Genesis, chapter 3 and verse 16 show as Genesis 3:16, and imgBg 3 picks
        // verse_bg_3. b_id 1 and ChapQuant 50 come back in the reader intent as Book 1 and
        // ChapQuant 50.
        return new Intent(app, RecordeCursing.class).putExtra("from", "daily").putExtra("v_text", text)
                .putExtra("b_name", "Genesis").putExtra("v_number", 16).putExtra("c_number", 3).putExtra("b_id", 1)
                .putExtra("ChapQuant", 50).putExtra("imgBg", 3);
    }

    /** Leaves only the given bless rows (ids) unsent, so getBlessing picks among them. */
    private void unsent(String ids) {
        // Flag 0 opens the file read-write, and the try block closes the handle before the test
        // starts the screen.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase("data/data/easy.to.read.bible.offline/databases/bible.db", null, 0)) {
            // Listed rows get sent = 0 and all others 5, so only the listed ones count as unsent.
            // ids goes into the SQL as it is, so it must be a comma list of numbers such as 1,3.
            db.execSQL("UPDATE bless SET sent = CASE WHEN id IN (" + ids + ") THEN 0 ELSE 5 END");
        }
    }

    private String text(RecordeCursing screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private int background(RecordeCursing screen) {
        // Gives the drawable resource id the card's background was created from, for comparing
        // with R.drawable.verse_bg_N.
        return shadowOf(screen.findViewById(R.id.grevelatCrying).getBackground()).getCreatedFromResId();
    }

    private Intent tap(RecordeCursing screen, int id) {
        screen.findViewById(id).performClick();
        idle();
        return nextStarted();
    }

    @Test
    public void dailyExtrasShowTheQuotedVerseReferenceAndChosenBackground() {
        RecordeCursing screen = start(RecordeCursing.class, daily("Sample text"));
        assertEquals("\"Sample text\"", text(screen, R.id.qneighboCaptain));
        assertEquals("Genesis 3:16", text(screen, R.id.zsmpvFizju));
        assertEquals(app.getPackageName(), text(screen, R.id.whistoPrisoni));
        assertEquals(R.drawable.verse_bg_3, background(screen));
    }

    @Test
    public void withoutExtrasTheNextBlessingVerseShows() {
        // With only row 3 unsent the pick is forced, and that row is John 1:5.
        unsent("3");
        RecordeCursing screen = start(RecordeCursing.class, new Intent(app, RecordeCursing.class));
        assertEquals("\"" + JOHN_1_5 + "\"", text(screen, R.id.qneighboCaptain));
        assertEquals("John 1:5", text(screen, R.id.zsmpvFizju));
    }

    @Test
    public void changeImageShowsAnotherBackgroundAndInRandomModeAnotherVerse() {
        RecordeCursing screen = start(RecordeCursing.class, daily("Sample text"));
        // A new background can equal the old one, so the test taps up to 30 times and stops at the
        // first that differs.
        for (int i = 0; i < 30 && background(screen) == R.drawable.verse_bg_3; i++) tap(screen, R.id.ibdeQztc);
        assertNotEquals(R.drawable.verse_bg_3, background(screen));
        // With daily extras the change keeps the verse, so the reference is still Genesis 3:16.
        assertEquals("Genesis 3:16", text(screen, R.id.zsmpvFizju));

        // Rows 1 and 3 are left, so the fresh screen shows one of them, and a tap on fuxwmjDiffere
        // must move to the other; the asserts below check both directions.
        unsent("1,3");
        RecordeCursing random = start(RecordeCursing.class, new Intent(app, RecordeCursing.class));
        String first = text(random, R.id.zsmpvFizju);
        tap(random, R.id.fuxwmjDiffere);
        String second = text(random, R.id.zsmpvFizju);
        assertEquals(first.equals("John 1:5") ? "Genesis 1:1" : "John 1:5", second);
        assertTrue(text(random, R.id.qneighboCaptain).contains(second.equals("John 1:5") ? JOHN_1_5 : GEN_1_1));
    }

    @Test
    public void shareSendsTheCardAsJpegOrTheTextAlone() throws Exception {
        RecordeCursing screen = start(RecordeCursing.class, daily("Sample text"));
        // The text both shares must carry, built from the label Other, book Genesis, chapter 3,
        // verse 16 and the verse text.
        String shared = AppHelper.INSTANCE.buildShareText(app, "Other", "Genesis", "3", "16", "Sample text");
        Intent inner = tap(screen, R.id.kbirdPosit).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", inner.getType());
        assertEquals(shared, inner.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(inner.getParcelableExtra(Intent.EXTRA_STREAM));

        ComponentName other = new ComponentName("com.example.gallery", "com.example.gallery.Share");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "image/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(other);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(other, filter);
        Intent chooser = tap(screen, R.id.moanrbDaught);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", inner.getType());
        assertEquals(shared, inner.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = inner.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
        assertEquals("image/jpeg", app.getContentResolver().getType(image));
        try (Cursor file = app.getContentResolver().query(image, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            // The name joins the package name with b_id 1, chapter 3 and verse 16, and a size
            // above 0 shows the JPEG was written.
            assertEquals(app.getPackageName() + "_1_3_16.jpg", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertTrue(file.getLong(file.getColumnIndex(OpenableColumns.SIZE)) > 0);
        }
    }

    @Test
    public void appIconsLimitTheShareToTheFirstInstalledApp() {
        RecordeCursing screen = start(RecordeCursing.class, daily("Sample text"));
        // view, package installed before the tap (cumulative), package the share is limited to
        Object[][] table = {
                {R.id.baccountRwcmu, null, null},
                {R.id.fbcsnrYato, "com.facebook.lite", "com.facebook.lite"},
                {R.id.baccountRwcmu, "com.facebook.android", "com.facebook.android"},
                {R.id.baccountRwcmu, "com.facebook.orca", "com.facebook.orca"},
                {R.id.fbcsnrYato, "com.facebook.katana", "com.facebook.katana"},
                {R.id.ftentsWaterp, null, null},
                {R.id.qmhuPedaiah, "com.whatsapp", "com.whatsapp"},
                {R.id.dshadeBenaiah, null, null},
                {R.id.nhellKyuiw, "com.instagram.android", "com.instagram.android"},
        };
        // Packages stay installed from row to row, so order counts. With com.facebook.lite and
        // com.facebook.android both present, baccountRwcmu picks com.facebook.android, and once
        // com.facebook.orca is added it picks that. A null package leaves the share open to any
        // app.
        for (Object[] row : table) {
            if (row[1] != null) shadowOf(app.getPackageManager()).addPackage((String) row[1]);
            Intent inner = tap(screen, (Integer) row[0]).getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(row[2], inner.getPackage());
        }
    }

    @Test
    public void verseOrReferenceOpensTheReaderHomeIconHomeAndBackCloses() {
        RecordeCursing screen = start(RecordeCursing.class, daily("Sample text"));
        for (int id : new int[] {R.id.qneighboCaptain, R.id.zsmpvFizju}) {
            // The verse and its reference both open WineserConsc with BookName Genesis, Book 1,
            // Chap 3, Ver 16, ChapQuant 50 and Daily 1.
            Intent reader = tap(screen, id);
            assertEquals(WineserConsc.class.getName(), reader.getComponent().getClassName());
            assertEquals("Genesis 1 3 16 50 1", reader.getStringExtra("BookName") + " " + reader.getIntExtra("Book", 0) + " "
                    + reader.getIntExtra("Chap", 0) + " " + reader.getIntExtra("Ver", 0) + " "
                    + reader.getIntExtra("ChapQuant", 0) + " " + reader.getIntExtra("Daily", 0));
        }
        for (int id : new int[] {R.id.foutEzfk, R.id.cehzjvPains}) {
            assertEquals(DamagedKnees.class.getName(), tap(screen, id).getComponent().getClassName());
        }
        // callMode is set true first so the two back presses can be told apart: from the daily
        // path it stays true.
        prefs().edit().putBoolean("callMode", true).apply();
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertTrue(prefs().getBoolean("callMode", false));

        // Started with from = call, back must clear callMode. The read defaults to true, so a
        // missing key would also fail and the value must be stored as false.
        RecordeCursing call = start(RecordeCursing.class, new Intent(app, RecordeCursing.class).putExtra("from", "call"));
        call.onBackPressed();
        assertTrue(call.isFinishing());
        assertFalse(prefs().getBoolean("callMode", true));
    }

    @Test
    public void afterAChangeInRandomModeTheReaderGetsTheNewBooksChapterCount() {
        // Chapter counts stored under tidfzQro_ plus a book id: 50 for id 1 and 21 for id 43,
        // which the assertion pairs with John.
        prefs().edit().putInt("tidfzQro_1", 50).putInt("tidfzQro_43", 21).apply();
        unsent("1,3");
        RecordeCursing random = start(RecordeCursing.class, new Intent(app, RecordeCursing.class));
        // The reader intent comes after a tap in random mode, and its count must match whichever
        // book it names: 21 for John, else 50.
        tap(random, R.id.ibdeQztc);
        Intent reader = tap(random, R.id.zsmpvFizju);
        assertEquals(reader.getStringExtra("BookName").equals("John") ? 21 : 50, reader.getIntExtra("ChapQuant", 0));
    }

    @Test
    public void verseSizeComesFromTheFreeHeightAndTheLength() {
        // The ad slot below the card is 151-190 dp high on the test screen: 14 sp, less 5 sp past 250 characters.
        String longText = new String(new char[300]).replace('\0', 'a');
        for (Object[] row : new Object[][] {{"Sample text", 14f}, {longText, 9f}}) {
            RecordeCursing screen = start(RecordeCursing.class, daily((String) row[0]));
            int slotDp = AppHelper.INSTANCE.pxToDp(app, screen.findViewById(R.id.vprdysZjiq).getHeight());
            assertTrue(slotDp > 150 && slotDp <= 190);
            assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, (Float) row[1], app.getResources().getDisplayMetrics()),
                    ((TextView) screen.findViewById(R.id.qneighboCaptain)).getTextSize(), 0.01f);
        }
    }
}
