/*
 * Gives the app access to a prebuilt SQLite Bible file. On first run, prepareDatabase copies the
 * file from the assets in a background task; on a later run that task loads the bless table from
 * bless.sql instead, then sets flags in SharedPreferences and on MarkedDaughte. All readers share
 * one SQLiteDatabase handle, reference-counted by openDatabase and closeDatabase. Most query
 * methods use that field directly, so openDatabase must have run first, while the book lookups
 * open it themselves when it is missing or closed. Book ids, names and chapter counts are cached
 * in SharedPreferences under per-book keys, and most text read for display passes through
 * AppHelper.formatText with MarkedDaughte.lastShownVerse.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import androidx.core.content.ContextCompat;

import easy.to.read.bible.offline.MarkedDaughte;
import easy.to.read.bible.offline.R;
import easy.to.read.bible.offline.vjbpnrd.AnalyticsTracker;
import easy.to.read.bible.offline.vjbpnrd.AppHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One instance per process through getInstance. SQLiteOpenHelper is extended, but onCreate and
 * onUpgrade do nothing, so the schema comes from the copied asset file plus the tables that
 * importBlessings and getSubheading create on demand.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Built with the first Context handed to getInstance and kept for the life of the process.
     */
    private static DatabaseHelper instance;
    private final AppHelper appHelper = AppHelper.INSTANCE;
    private final AnalyticsTracker analyticsTracker = AnalyticsTracker.INSTANCE;
    /**
     * Shared handle assigned by openDatabase. After closeDatabase it still points at the closed
     * object, which is why callers test isOpen and not only null.
     */
    private SQLiteDatabase database;
    private Context context;
    private SharedPreferences prefs;
    /**
     * Number of openDatabase calls not yet matched by closeDatabase. The handle is opened on the
     * step from 0 to 1 and closed on the step back to 0.
     */
    private AtomicInteger openCount = new AtomicInteger();
    /**
     * Copy of the isUpgraded preference. The constructor reads it, and importBlessings and
     * getBlessing read it again, because the background task may have changed the preference
     * since.
     */
    private boolean upgraded;

    /**
     * Loads the preferences once and copies the stored dfeetHoshea string, or DEFAULT when it is
     * absent, into MarkedDaughte.lastShownVerse, which every later formatText call here receives.
     */
    public DatabaseHelper(Context context) {
        super(context, "bible.db", null, 1);
        this.context = context;
        this.prefs = appHelper.getPreferences(context);
        this.upgraded = prefs.getBoolean("isUpgraded", false);
        MarkedDaughte.lastShownVerse = prefs.getString("dfeetHoshea", "DEFAULT");
        File fDatabase = context.getDatabasePath("bible.db");
        if (fDatabase != null) {
            String dbPath = String.valueOf(fDatabase);
        }
    }

    /**
     * Reads the whole stream as UTF-8 text in 2048-char chunks and closes the stream in finally,
     * even when reading throws. importBlessings uses it to hold all of bless.sql in memory before
     * splitting it into lines.
     */
    private static String readStream(InputStream is) throws IOException {
        Writer writer = new StringWriter();
        char[] buffer = new char[2048];
        try {
            Reader reader = new BufferedReader(
                new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } finally {
            is.close();
        }
        return writer.toString();
    }

    /**
     * Synchronized so two threads cannot each build a helper. Later calls ignore their context
     * argument and return the first instance.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    /**
     * Left empty because the database file comes from copyDatabaseFromAssets rather than from this
     * helper.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Empty: the version stays 1, and later tables are added by importBlessings and getSubheading
     * with CREATE TABLE IF NOT EXISTS.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Does the copy or the import off the main thread. It reaches the outer prefs, context and
     * database through the inner-class link to this helper.
     */
    private class CopyDatabaseTask extends AsyncTask<Void, Void, Void> {

        CopyDatabaseTask(DatabaseHelper dbHelper) {
            new WeakReference<>(dbHelper);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A fresh copy has isUpgraded set right after it, so importBlessings will not act on
            // it later. An existing file goes to importBlessings, which acts only while that flag
            // is still false.
            if (!databaseExists()) {
                copyDatabaseFromAssets();
                prefs.edit().putBoolean("isUpgraded", true).apply();
            } else {
                importBlessings();
            }
            return null;
        }

        /**
         * Runs on the main thread after either branch. It sets citxwnYtrzd and
         * MarkedDaughte.isDbUpgraded, the same pair prepareDatabase sets on its fast path.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            prefs.edit().putBoolean("citxwnYtrzd", true).apply();
            MarkedDaughte.isDbUpgraded = true;
            // A stored 0, which is also the default when the key is missing, triggers one count of
            // libros inside a short open and close pair. Any nonzero count is kept, and later runs
            // skip the query.
            int bookTotal = prefs.getInt("bookTotal", 0);
            if (bookTotal == 0) {
                openDatabase();
                prefs.edit().putInt("bookTotal", getBookCount()).apply();
                closeDatabase();
            }
        }
    }

    /**
     * Streams assets/bible.db over the fixed databases path in 1 KB chunks, replacing any file
     * already there. An IOException is logged and rethrown as an Error, so the isUpgraded write
     * after the call in doInBackground does not run.
     */
    private void copyDatabaseFromAssets() {
        try {
            InputStream myInput = context.getAssets().open("bible.db");
            String outFileName = "data/data/easy.to.read.bible.offline/databases/bible.db";
            OutputStream myOutput = new FileOutputStream(outFileName);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
            myOutput.close();
            myInput.close();
        } catch (IOException e) {
            analyticsTracker.logEvent(this.context, "DB Helper", "Copy db file", ("Error: " + e));
            throw new Error("Problem copying database from resource file: " + e.getMessage());
        }
    }

    /**
     * Creates the bless table if needed and runs bless.sql one line per statement inside a single
     * transaction. It does nothing once isUpgraded is true, and the finally block sets that flag
     * whatever happened in the try, so the import is not attempted again.
     */
    private void importBlessings() {
        upgraded = prefs.getBoolean("isUpgraded", false);
        if (!upgraded) {
            try {
                openDatabase();
                // The non-exclusive (IMMEDIATE) transaction takes the write lock up front while
                // still letting WAL readers continue.
                database.beginTransactionNonExclusive();
                String createTableQuery = "CREATE TABLE IF NOT EXISTS bless (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, book int(11) NOT NULL, chapter int(11) NOT NULL, verse TEXT NOT NULL, sent int(4) NOT NULL);";
                database.execSQL(createTableQuery);
                InputStream blessFileInputStream = context.getResources().getAssets().open("bless.sql");
                String blessText = readStream(blessFileInputStream);
                // Each line of bless.sql must hold exactly one complete statement, because execSQL
                // runs a single statement per call.
                Scanner scanner = new Scanner(blessText);
                while (scanner.hasNextLine()) {
                    String rawSql = scanner.nextLine();
                    database.execSQL(rawSql);
                }
                scanner.close();
            } catch (IOException e) {
                analyticsTracker.logEvent(this.context, "DB Helper", "Add update", ("Error: " + e));
                e.printStackTrace();
            } finally {
                database.setTransactionSuccessful();
                database.endTransaction();
                closeDatabase();
                prefs.edit().putBoolean("isUpgraded", true).apply();
            }
        }
    }

    /**
     * Treats the file as present only if it exists, is not a directory and opens read-write. While
     * open, the locale is set and user_version is stamped to 1, the version given to the super
     * constructor.
     */
    private boolean databaseExists() {
        File dbFile = new File("data/data/easy.to.read.bible.offline/databases/bible.db");
        if (!dbFile.exists() || dbFile.isDirectory()) {
            return false;
        }
        SQLiteDatabase checkDb = null;
        try {
            String myPath = "data/data/easy.to.read.bible.offline/databases/bible.db";
            checkDb = SQLiteDatabase.openDatabase(myPath, null,
                SQLiteDatabase.OPEN_READWRITE);
            checkDb.setLocale(Locale.getDefault());
            checkDb.setLockingEnabled(true);
            checkDb.setVersion(1);
        } catch (SQLiteException e) {
            analyticsTracker.logEvent(this.context, "DB Helper", "Db exists?", ("Error: " + e));
        }
        if (checkDb != null) {
            checkDb.close();
        }
        return checkDb != null;
    }

    public void prepareDatabase() {
        // This uses the upgraded value read in the constructor. When it was false, the task
        // decides again in the background, and MarkedDaughte.isDbUpgraded turns true only once the
        // task finishes.
        if (databaseExists() && upgraded) {
            prefs.edit().putBoolean("citxwnYtrzd", true).apply();
            MarkedDaughte.isDbUpgraded = true;
        } else {
            // Reached on any launch where the file is missing or the constructor saw isUpgraded as
            // false. Running the task again either copies the file again or finds isUpgraded
            // already set.
            new CopyDatabaseTask(this).execute();
        }
    }

    // Reference-counted: only the first caller opens the database, closeDatabase releases it.
    public void openDatabase() {
        if (openCount.incrementAndGet() == 1) {
            try {
                String myPath = "data/data/easy.to.read.bible.offline/databases/bible.db";
                database = SQLiteDatabase.openDatabase(myPath, null,
                    SQLiteDatabase.OPEN_READWRITE);
                // Turns on write-ahead logging on each fresh open, so readers are not blocked by
                // the write transactions in importBlessings, the toggles and saveNote.
                database.execSQL("PRAGMA journal_mode=WAL;");
            } catch (SQLiteException e) {
                // A failed open is only logged. The count was still raised, so the matching
                // closeDatabase is still needed, and database keeps its previous value, which may
                // be null.
                analyticsTracker.logEvent(this.context, "DB Helper", "Open db", ("Error: " + e));
            }
        }
    }

    /**
     * Closes the shared handle without regard to openCount, then lets SQLiteOpenHelper close any
     * database it opened itself. openCount keeps its value.
     */
    @Override
    public synchronized void close() {
        if (database != null) {
            database.close();
        }
        super.close();
    }

    /**
     * Each call pairs with an earlier openDatabase. Only the call that brings the count back to 0
     * closes the handle.
     */
    public void closeDatabase() {
        if (openCount.decrementAndGet() == 0) {
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * True between a successful open and the closeDatabase that brings the count to zero, or a
     * call to close.
     */
    public boolean isOpen() {
        return database != null && database.isOpen();
    }

    /**
     * Returns the libros rows whose _id lies from startId to endId inclusive, positioned on the
     * first row; for example, 1 and 5 give ids 1, 2, 3, 4 and 5. It answers null only when the
     * database still cannot be opened, and the caller owns the cursor.
     */
    public Cursor getBooksInRange(int startId, int endId) {
        String[] columns = {"_id", "nombre"};
        String selection;

        if (database == null || !database.isOpen()) {
            openDatabase();
        }

        if (database == null || !database.isOpen()) {
            return null;
        }

        selection = "_id BETWEEN " + startId + " AND " + endId;

        Cursor cursor = database.query("libros", columns, selection, null, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    /**
     * Gives one row per distinct chapter of the book by grouping on capitulo, with _id taken from
     * one verse in each group. libro holds a libros._id, and the database must already be open.
     */
    public Cursor getChapters(int bookNumber) {
        String[] columns = {"_id", "capitulo"};

        String selection = "libro = " + bookNumber;

        Cursor cursor = database.query(
            "versiculos", columns, selection, null, "capitulo", null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    /**
     * Copies the chapter's rows into an in-memory MatrixCursor so that texto can be swapped for
     * the formatText output. The database cursor is closed here, and the returned cursor has the
     * same seven columns. bookNumber is matched to libro directly, with no getBookIdByNumber step.
     */
    public Cursor getChapterVerses(int bookNumber, int chapterNumber) {
        this.prefs = appHelper.getPreferences(context);
        MatrixCursor matrixCursor = new MatrixCursor(new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"});

        String[] columns = {"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};
        String selection = "libro = " + bookNumber + " AND capitulo = " + chapterNumber;

        Cursor cursor = database.query(
            "versiculos", columns, selection, null, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String rawText = cursor.getString(cursor.getColumnIndexOrThrow("texto"));
                String text = appHelper.formatText(rawText, MarkedDaughte
                    .lastShownVerse);

                int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                int number = cursor.getInt(cursor.getColumnIndexOrThrow("numero"));
                int chapter = cursor.getInt(cursor.getColumnIndexOrThrow("capitulo"));
                int book = cursor.getInt(cursor.getColumnIndexOrThrow("libro"));
                int bis = cursor.getInt(cursor.getColumnIndexOrThrow("bis"));
                int mark = cursor.getInt(cursor.getColumnIndexOrThrow("mark"));

                matrixCursor.addRow(new Object[]{id, number, chapter, book, text, bis, mark});

                cursor.moveToNext();
            }
            cursor.close();
        }

        return matrixCursor;
    }

    /**
     * Returns at most one row, since _id names a single verse. Unlike the other verse queries,
     * this column list has no mark.
     */
    public Cursor getVerseById(int verseId) {
        String[] columns = {"_id", "numero", "capitulo", "libro", "texto", "bis"};
        String selection = "_id = " + verseId;

        Cursor cursor = database.query(
            "versiculos", columns, selection, null, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    /**
     * Any nonzero mark counts, matching isMarked. texto is returned as stored, without formatText.
     */
    public Cursor getMarkedVerses() {
        String[] columns = {"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};
        String selection = "mark != 0";

        Cursor cursor = database.query(
            "versiculos", columns, selection, null, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    /**
     * Only verses whose bis is exactly 1, the value toggleBis writes, are returned.
     */
    public Cursor getBisVerses() {
        String[] columns = {"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};
        String selection = "bis = 1";

        Cursor cursor = database.query(
            "versiculos", columns, selection, null, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    /**
     * bookId arrives as a book_number and is turned into libros._id first. When no libros row
     * matches, it becomes 0 and the query returns an empty cursor.
     */
    public Cursor getVerse(int bookId, int chapterNumber, int verseNumber) {
        bookId = getBookIdByNumber(bookId);
        String[] columns = {"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};
        String selection = "libro = " + bookId + " AND capitulo = " + chapterNumber + " AND numero = " + verseNumber;

        Cursor cursor = database.query(
            "versiculos", columns, selection, null, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    /**
     * Returns verse number, libro id, chapter, book name and formatted text for the least-sent
     * blessing, with ties broken at random, then adds one to its sent count. Each successful call
     * therefore shows every row once before any row is shown twice.
     */
    public ArrayList<String> getBlessing() {
        ArrayList<String> result = new ArrayList<>();
        upgraded = prefs.getBoolean("isUpgraded", false);

        if (database != null) {
            if (upgraded && tableExists(database, "bless")) {
                Cursor cursorVerse = null;
                try {
                    // Columns are read by position: 0 id, 1 book, 2 chapter, 3 verse, 4 sent, the
                    // order set by the CREATE TABLE in importBlessings.
                    Cursor cursor = database.rawQuery("SELECT * FROM bless ORDER BY sent ASC, RANDOM() ASC LIMIT 1", null);
                    if (cursor != null && cursor.moveToFirst()) {
                        // bless.book is passed on to getVerse, which treats it as a book_number.
                        cursorVerse = getVerse(cursor.getInt(1), cursor.getInt(2), cursor.getInt(3));
                        if (cursorVerse != null) {
                            if (cursorVerse.moveToFirst()) {
                                result.add(cursorVerse.getString(cursorVerse.getColumnIndexOrThrow("numero")));
                                result.add(cursorVerse.getString(cursorVerse.getColumnIndexOrThrow("libro")));
                                result.add(cursorVerse.getString(cursorVerse.getColumnIndexOrThrow("capitulo")));

                                // libro is a libros._id, which is the key getBookName looks up.
                                String bookName = getBookName(Integer.parseInt(cursorVerse.getString(cursorVerse.getColumnIndexOrThrow("libro"))));

                                result.add(bookName);

                                String rawText = cursorVerse.getString(cursorVerse.getColumnIndexOrThrow("texto"));
                                String parsedText = appHelper.formatText(rawText, MarkedDaughte
                                    .lastShownVerse);

                                result.add(parsedText);
                                ContentValues valuesUpdate = new ContentValues();
                                // Example: a row read with sent 2 is written back with 3, which
                                // puts it behind every row still at 2.
                                valuesUpdate.put("sent", cursor.getInt(4) + 1);
                                String stringId = String.valueOf(cursor.getInt(0));
                                String whereUpdate = "id=?";
                                String[] whereArgs = {stringId};

                                try {
                                    database.beginTransaction();
                                    database.update("bless", valuesUpdate, whereUpdate,
                                        whereArgs);
                                    database.setTransactionSuccessful();
                                } finally {
                                    database.endTransaction();
                                }
                            }
                        }
                    }
                    if (cursorVerse != null) {
                        cursorVerse.close();
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                if (result.isEmpty()) {
                    // MarkedDaughte.errorCount is global and nothing here resets it, so all calls
                    // together make at most nine retries, not nine per call.
                    if (++MarkedDaughte.errorCount < 10) {
                        result = getBlessing();
                    }
                }
            } else {
                // When the bless table is absent, importBlessings is called. It acts only while
                // isUpgraded is false, and this call returns an empty list either way.
                if (!tableExists(database, "bless")) {
                    importBlessings();
                }
            }
        }
        return result;
    }

    /**
     * Looks in sqlite_master for any entry whose tbl_name equals the given name. The name is bound
     * as a query argument, and the comparison is case-sensitive.
     */
    public boolean tableExists(SQLiteDatabase database, String tableName) {
        Cursor cursor = database.rawQuery(
            "select DISTINCT tbl_name from sqlite_master where tbl_name = ?",
            new String[]{String.valueOf(tableName)});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }


    /**
     * Any stored colour other than "0" counts as marked, as in getMarkedVerses. A missing row gives
     * false.
     */
    public boolean isMarked(String id) {
        String[] columns = {"mark"};
        String selection = "_id = ?";
        String[] selectionArgs = {id};

        Cursor cursor = database.query(
            "versiculos", columns, selection, selectionArgs, null, null, null);

        boolean isMarked = false;
        if (cursor != null && cursor.moveToFirst()) {
            String markValue = cursor.getString(0);
            isMarked = !markValue.equals("0");
        }

        if (cursor != null) {
            cursor.close();
        }

        return isMarked;
    }

    /**
     * Reads the current state with isMarked, then writes color or "0" in its own transaction and
     * returns true when the verse is now marked. Marking a verse that is already marked clears it
     * rather than changing its colour. An unknown id updates no row but still returns true.
     */
    public boolean toggleMark(String id, int color) {
        boolean isMarkedNow = false;

        ContentValues values = new ContentValues();
        if (!isMarked(id)) {
            values.put("mark", color);
            isMarkedNow = true;
        } else {
            values.put("mark", "0");
        }

        String whereUpdate = "_id = ?";
        String[] whereArgs = {id};

        try {
            database.beginTransaction();
            database.update("versiculos", values, whereUpdate, whereArgs);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        return isMarkedNow;
    }

    /**
     * Only the text "1" counts as set, and a missing row gives false.
     */
    public boolean isBis(String id) {
        String[] columns = {"bis"};
        String selection = "_id = ?";
        String[] selectionArgs = {id};

        Cursor cursor = database.query(
            "versiculos", columns, selection, selectionArgs, null, null, null);

        boolean isBis = false;
        if (cursor != null && cursor.moveToFirst()) {
            String bisValue = cursor.getString(0);
            isBis = bisValue.equals("1");
        }

        if (cursor != null) {
            cursor.close();
        }

        return isBis;
    }

    /**
     * Flips bis between "1" and "0" with the same read-then-update steps as toggleMark, and
     * returns the new state.
     */
    public boolean toggleBis(String id) {
        boolean isBisNow = false;

        ContentValues values = new ContentValues();
        if (!isBis(id)) {
            values.put("bis", "1");
            isBisNow = true;
        } else {
            values.put("bis", "0");
        }

        String whereUpdate = "_id = ?";
        String[] whereArgs = {id};

        try {
            database.beginTransaction();
            database.update("versiculos", values, whereUpdate, whereArgs);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        return isBisNow;
    }

    /**
     * Keeps one note per book, chapter and verse. getNoteId finds an existing row, with 0 meaning
     * none, and a single transaction then inserts or updates. date is local time as yyyy-MM-dd
     * HH:mm:ss, and book is a book_number, because getNotes later passes it to getVerse.
     */
    public void saveNote(int book, int chapter, int verse, String text) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
            Locale.getDefault());
        Date currentDate = new Date();
        int noteId = getNoteId(book, chapter, verse);

        ContentValues values = new ContentValues();
        values.put("book_number", book);
        values.put("chapter", chapter);
        values.put("verse", verse);
        values.put("text", text);
        values.put("date", dateFormat.format(currentDate));

        if (noteId == 0) {
            try {
                database.beginTransaction();
                database.insert("notas", null, values);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } else {
            try {
                database.beginTransaction();
                database.update("notas", values, "_id = " + noteId, null);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * Joins each note, in note _id order, to its verse through getVerse. The result has nine
     * columns: the verse's seven, then the note text and the formatDate output wrapped in
     * brackets. _id is the verse id, not the note id, and texto is the raw verse text, unlike
     * getChapterVerses.
     */
    public Cursor getNotes() {
        MatrixCursor matrixCursor = new MatrixCursor(
            new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark", "notas"
                , "date"});

        String[] columns = {"_id", "book_number", "chapter", "verse", "text", "date"};
        Cursor cursor = database.query("notas", columns, null, null, null, null, "_id");
        Cursor verseCursor = null;

        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int book = cursor.getInt(cursor.getColumnIndexOrThrow("book_number"));
                int chapter = cursor.getInt(cursor.getColumnIndexOrThrow("chapter"));
                int verse = cursor.getInt(cursor.getColumnIndexOrThrow("verse"));
                // Each verse cursor is closed before the next one; a note whose verse is missing
                // is left out.
                if (verseCursor != null) {
                    verseCursor.close();
                }
                verseCursor = getVerse(book, chapter, verse);
                if (!verseCursor.moveToFirst()) {
                    cursor.moveToNext();
                    continue;
                }

                int id = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("_id"));
                int number = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("numero"));
                int chapterT = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("capitulo"));
                int bookT = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("libro"));
                String rawText = verseCursor.getString(verseCursor.getColumnIndexOrThrow("texto"));
                int bis = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("bis"));
                int mark = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("mark"));
                String note = cursor.getString(cursor.getColumnIndexOrThrow("text"));
                String date = appHelper.formatDate(cursor.getString(cursor.getColumnIndexOrThrow("date")));
                date = "(" + date + ")";

                matrixCursor.addRow(new Object[]{id, number, chapterT, bookT, rawText, bis, mark, note, date});
                cursor.moveToNext();
            }
            cursor.close();
        }

        if (verseCursor != null) {
            verseCursor.close();
        }

        return matrixCursor;
    }

    /**
     * Deletes by note _id, the value that ends getNote's string.
     */
    public void deleteNote(int noteId) {
        try {
            database.beginTransaction();
            database.delete("notas", "_id = " + noteId, null);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns the text, date and _id of the first matching note joined by '|', or null when the
     * verse has no note.
     */
    public String getNote(int book, int chapter, int verse) {
        String note = null;
        Cursor cursor = database.rawQuery("SELECT _id,text,date FROM notas WHERE " +
            "book_number = " + book + " AND chapter = " + chapter + " AND verse = "
            + verse, null);

        if (cursor != null && cursor.moveToFirst()) {
            String text = cursor.getString(1);
            String date = cursor.getString(2);
            String id = cursor.getString(0);

            note = text + '|' + date + '|' + id;
        }
        if (cursor != null) {
            cursor.close();
        }
        return note;
    }

    /**
     * saveNote reads the 0 returned for no match as meaning that the note must be inserted.
     */
    public int getNoteId(int book, int chapter, int verse) {
        int noteId = 0;

        Cursor cursor = database.rawQuery("SELECT _id FROM notas WHERE book_number = " + book +
            " AND chapter = " + chapter + " AND verse = " + verse, null);

        if (cursor != null && cursor.moveToFirst()) {
            noteId = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }

        return noteId;
    }

    /**
     * Maps a book_number to libros._id and caches it under crushiShusha_ plus the number. A 0
     * result is never cached, so a missing book is queried again on every call.
     */
    public int getBookIdByNumber(int book) {
        int _id = prefs.getInt("crushiShusha_" + book, 0);

        if (_id == 0) {
            if (database == null || !database.isOpen()) {
                openDatabase();
            }

            if (database != null && database.isOpen()) {
                Cursor cursor = database.rawQuery(
                    "SELECT _id FROM libros WHERE book_number = " + book, null);

                if (cursor != null && cursor.moveToFirst()) {
                    _id = cursor.getInt(0);
                    prefs.edit().putInt("crushiShusha_" + book, _id).apply();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return _id;
    }

    /**
     * Creates cabezales if it is absent, so the query below always has a table to read. It then
     * returns the formatted subheading for that exact verse, or null.
     */
    public String getSubheading(int book, int chapter, int verse) {
        String createSql = "CREATE TABLE IF NOT EXISTS cabezales (_id INTEGER PRIMARY KEY " +
            "AUTOINCREMENT, book_number int(11) NOT NULL, chapter int(11) NOT NULL, verse int(11) " +
            "NOT NULL, subheading text NOT NULL);";
        database.execSQL(createSql);

        String subheading = null;
        String query = "SELECT subheading FROM cabezales WHERE book_number = " + book + " AND " +
            "chapter = " + chapter + " AND verse = " + verse;

        Cursor cursor = database.rawQuery(query, null);
        if (cursor != null && cursor.moveToFirst()) {
            subheading = cursor.getString(0);
            subheading = appHelper.formatText(subheading, MarkedDaughte.lastShownVerse);
        }
        if (cursor != null) {
            cursor.close();
        }
        return subheading;
    }

    /**
     * Unlike getSubheading, a missing comentarios table is not created, and the answer is then
     * null. Only commentary that starts exactly at this chapter and verse, via the _from columns,
     * is matched.
     */
    public String getCommentary(int book, int chapter, int verse) {
        String commentary = null;
        boolean exists = tableExists(database, "comentarios");

        if (exists) {
            String query = "SELECT text FROM comentarios WHERE book_number = " + book + " AND chapter_number_from = " + chapter + " AND verse_number_from = " + verse;
            Cursor cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                commentary = cursor.getString(0);
                commentary = appHelper.formatText(commentary, MarkedDaughte.lastShownVerse);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return commentary;
    }

    public String getBookName(int bookNumber) {
        // The cached name is stored after formatText, so a later change to
        // MarkedDaughte.lastShownVerse does not refresh names already cached. This one looks up
        // by _id, and getBookNameByNumber looks up by book_number.
        String name = prefs.getString("gquicklCompan_" + bookNumber, null);

        if (name == null) {
            if (database == null || !database.isOpen()) {
                openDatabase();
            }

            if (database != null && database.isOpen()) {
                Cursor cursor = database.rawQuery(
                    "SELECT nombre FROM libros WHERE _id = " + bookNumber, null);
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(0);
                    name = appHelper.formatText(name, MarkedDaughte.lastShownVerse);
                    prefs.edit().putString("gquicklCompan_" + bookNumber, name).apply();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return name;
    }

    /**
     * Same cache-then-query steps as getBookName, but keyed by aadditiEvil_ and looking up by
     * book_number. The formatted name is what gets cached.
     */
    public String getBookNameByNumber(int bookNumber) {
        String name = prefs.getString("aadditiEvil_" + bookNumber, null);

        if (name == null) {
            if (database == null || !database.isOpen()) {
                openDatabase();
            }

            if (database != null && database.isOpen()) {
                Cursor cursor = database.rawQuery(
                    "SELECT nombre FROM libros WHERE book_number = " + bookNumber, null);
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(0);
                    name = appHelper.formatText(name, MarkedDaughte.lastShownVerse);
                    prefs.edit().putString("aadditiEvil_" + bookNumber, name).apply();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return name;
    }

    /**
     * The reverse of getBookIdByNumber: it maps libros._id to book_number and caches the result
     * under jpassovRvsdo_. A 0 result is not cached.
     */
    public int getBookNumber(int book) {
        int bookNumber = prefs.getInt("jpassovRvsdo_" + book, 0);

        if (bookNumber == 0) {
            if (database == null || !database.isOpen()) {
                openDatabase();
            }

            if (database != null && database.isOpen()) {
                Cursor cursor = database.rawQuery(
                    "SELECT book_number FROM libros WHERE _id = " + book, null);

                if (cursor != null && cursor.moveToFirst()) {
                    bookNumber = cursor.getInt(0);
                    prefs.edit().putInt("jpassovRvsdo_" + book, bookNumber).apply();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return bookNumber;
    }

    /**
     * Does not open the database itself, so CopyDatabaseTask wraps the call in openDatabase and
     * closeDatabase. It gives 0 when the handle was never set.
     */
    public int getBookCount() {
        int bookCount = 0;

        if (database != null) {
            String q = "SELECT count(DISTINCT _id) FROM libros";

            Cursor queryCursor = database.rawQuery(q, null);
            if (queryCursor != null && queryCursor.moveToFirst()) {
                bookCount = queryCursor.getInt(0);
            }
            if (queryCursor != null) {
                queryCursor.close();
            }
        }
        return bookCount;
    }

    /**
     * Counts distinct capitulo values for libro = book, so book is a libros._id, and caches the
     * count under tidfzQro_. Example: a book whose verses use chapters 1 to 5 gives 5, and later
     * calls read 5 from the preferences without a query.
     */
    public int getChapterCount(int book) {
        int chapterCount = prefs.getInt("tidfzQro_" + book, 0);

        if (chapterCount == 0) {
            if (database == null || !database.isOpen()) {
                openDatabase();
            }

            if (database != null && database.isOpen()) {
                String q = "SELECT count(DISTINCT capitulo) FROM versiculos WHERE libro = " + book;

                Cursor queryCursor = database.rawQuery(q, null);
                if (queryCursor != null && queryCursor.moveToFirst()) {
                    chapterCount = queryCursor.getInt(0);
                    prefs.edit().putInt("tidfzQro_" + book, chapterCount).apply();
                }
                if (queryCursor != null) {
                    queryCursor.close();
                }
            }
        }
        return chapterCount;
    }

    /**
     * Narrows one chapter to the verses whose formatted text contains searchString, ignoring case,
     * and wraps each hit in a span using the theme's highlight colours. searchString is used as a
     * regular expression, so characters such as . or ( keep their regex meaning.
     */
    public Cursor searchVerses(int book, int chapterNumber, String searchString) {
        // The mask drops the alpha byte, leaving only the RGB part for the CSS colour value.
        String spanHex = Integer.toHexString(ContextCompat.getColor(this.context, R.color.search_highlight_text) & 0x00FFFFFF);
        String bgHex = Integer.toHexString(ContextCompat.getColor(this.context, R.color.search_highlight_background) & 0x00FFFFFF);

        MatrixCursor matrixCursor = new MatrixCursor(new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"});
        Cursor cursor = getChapterVerses(book, chapterNumber);
        if (cursor != null) {
            cursor.moveToFirst();
            int count = 0;
            while (!cursor.isAfterLast()) {
                String rawText = cursor.getString(cursor.getColumnIndexOrThrow("texto"));
                // (?i) makes the match ignore case, and $0 puts back the matched text in its
                // original case inside the tags.
                String text = rawText.replaceAll("(?i)" + searchString, "<span style='background-color: #" + bgHex + "'><font color='#" + spanHex + "'>$0</font></span>");

                int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                int number = cursor.getInt(cursor.getColumnIndexOrThrow("numero"));
                int chapter = cursor.getInt(cursor.getColumnIndexOrThrow("capitulo"));
                int bookVerse = cursor.getInt(cursor.getColumnIndexOrThrow("libro"));
                int bis = cursor.getInt(cursor.getColumnIndexOrThrow("bis"));
                int mark = cursor.getInt(cursor.getColumnIndexOrThrow("mark"));

                // A verse is kept only when the replacement changed its text, that is, when it had
                // at least one match.
                if (!text.equals(rawText)) {
                    matrixCursor.addRow(new Object[]{id, number, chapter, bookVerse, text, bis, mark});
                    count++;
                }
                cursor.moveToNext();
            }

            // With no matches, the empty MatrixCursor is closed before it is returned.
            if (count == 0) {
                matrixCursor.close();
            }
        }

        return matrixCursor;
    }
}
