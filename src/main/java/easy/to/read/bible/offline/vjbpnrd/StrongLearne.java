/*
 * Read-only content provider over DatabaseHelper. The UriMatcher turns each path into a numeric
 * code, and query opens the database if needed, then sends each code to one DatabaseHelper call.
 * Insert, update, delete and getType change nothing and return 0 or null. Callers pass numeric
 * arguments in the sortOrder and where strings, not as selection arguments. projection and
 * whereArgs are ignored.
 */
package easy.to.read.bible.offline.vjbpnrd;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import easy.to.read.bible.offline.MarkedDaughte;
import easy.to.read.bible.offline.R;
import app.storage.DatabaseHelper;

// Provides access to the Bible database via ContentProvider
public class StrongLearne extends ContentProvider {

    /**
     * Used only by getInstance, which creates this provider directly instead of going through the
     * framework.
     */
    private static StrongLearne instance;

    DatabaseHelper database;
    private final UriMatcher uriMatcher;

    public final Uri booksUri = Uri.parse("content://easy.to.read.bible.offline/books"); // Books table
    public final Uri chaptersUri = Uri.parse("content://easy.to.read.bible.offline/chaps"); // Chapters table
    public final Uri versesUri = Uri.parse("content://easy.to.read.bible.offline/vers"); // Verses table
    public final Uri favoritesUri = Uri.parse("content://easy.to.read.bible.offline/favs"); // Favorites table
    public final Uri notesUri = Uri.parse("content://easy.to.read.bible.offline/nots"); // Notes table
    public final Uri highlightsUri = Uri.parse("content://easy.to.read.bible.offline/high"); // Highlights table
    public final Uri oldBooksUri = Uri.parse("content://easy.to.read.bible.offline/books_old"); // Old Testament books
    public final Uri newBooksUri = Uri.parse("content://easy.to.read.bible.offline/books_new"); // New Testament books
    /**
     * Static and reloaded from a resource on every query; it sets where the Old Testament and New
     * Testament book ranges split.
     */
    public static int pageLimit;

    /**
     * The match codes do not follow path order ("high" is 8, the book splits are 6 and 7), so any
     * change here must also change the switch in query.
     */
    public StrongLearne() {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("easy.to.read.bible.offline", "books", 1);
        uriMatcher.addURI("easy.to.read.bible.offline", "chaps", 2);
        uriMatcher.addURI("easy.to.read.bible.offline", "vers", 3);
        uriMatcher.addURI("easy.to.read.bible.offline", "favs", 4);
        uriMatcher.addURI("easy.to.read.bible.offline", "nots", 5);
        uriMatcher.addURI("easy.to.read.bible.offline", "high", 8);
        uriMatcher.addURI("easy.to.read.bible.offline", "books_old", 6);
        uriMatcher.addURI("easy.to.read.bible.offline", "books_new", 7);
    }

    /**
     * The framework calls onCreate only on provider instances it creates itself. An instance made
     * here therefore has a null database until onCreate is called, and its query returns null.
     */
    public static synchronized StrongLearne getInstance() {

        if (instance == null) {
            instance = new StrongLearne();
        }

        return instance;

    }

    @Override
    public boolean onCreate() {
        database = DatabaseHelper.getInstance(getContext());
        return true;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) { return null; }

    @Override
    public Cursor query(Uri uri, String[] projection, String where, String[] whereArgs, String sortOrder) {

        Cursor cursor = null;
        int id = uriMatcher.match(uri);
        // Integer.parseInt throws NumberFormatException if the resource is not an integer.
        pageLimit = Integer.parseInt(MarkedDaughte.getAppContext().getString(R.string.lgmjxpJourn));

        // The database is reopened before every query whenever it has been closed.
        if (database != null && !database.isOpen())
            database.openDatabase();

        if (database != null) {

            // A URI that matches no path returns NO_MATCH (-1) and reaches no case, so query
            // returns a null cursor.
            switch (id) {

                case 1:  // Books table
                    cursor = database.getBooksInRange(0, 100);
                    break;
                case 2: // Chapters table
                    // The chapter's book id comes from sortOrder. A null or non-numeric value
                    // throws NumberFormatException.
                    cursor = database.getChapters(Integer.parseInt(sortOrder));
                    break;
                case 3: // Verses table
                    // sortOrder carries the first argument and where the second, and both must
                    // parse as integers.
                    cursor = database.getChapterVerses(Integer.parseInt(sortOrder), Integer.parseInt(where));
                    break;
                case 4: // Favorites table
                    cursor = database.getBisVerses();
                    break;
                case 5: // Notes table
                    cursor = database.getNotes();
                    break;
                case 6: // Old Testament books
                    // With a pageLimit of 39, for example, the Old Testament query asks for 0 to
                    // 39 and the New Testament query below asks for 40 to 100.
                    cursor = database.getBooksInRange(0, pageLimit);
                    break;
                case 7: // New Testament books
                    cursor = database.getBooksInRange(pageLimit + 1, 100);
                    break;
                case 8: // Highlights table
                    cursor = database.getMarkedVerses();
                    break;

            }

        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String where, String[] whereArgs) {
        return 0;
    }

}
