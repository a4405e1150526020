/*
 * Offers the text sizes as a single-choice list with the stored size pre-checked, saves the tapped
 * index and restarts the calling screen so it uses the new size. The singleton holds one dialog:
 * show() closes any earlier one, and a choice clears the reference before the new screen starts.
 */
package dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import easy.to.read.bible.offline.R;
import easy.to.read.bible.offline.raspnjehoad.WineserConsc;
import easy.to.read.bible.offline.vjbpnrd.AppHelper;
import easy.to.read.bible.offline.vjbpnrd.QfcgmHatita;

/**
 * Text-size picker. The choice is stored as the app pref "fontSize" (item i stores i; the screens
 * apply the font scale "1." + fontSize when they resume), and the calling screen is opened again
 * so the new size shows at once: the settings screen when the last argument is 7, otherwise the
 * chapter reader at the same chapter and verse, with that argument passed back as its Daily flag.
 * dismiss() closes it from the calling screen's onStop or onDestroy.
 */
public enum FontSizeDialog {
    INSTANCE;

    /** The last argument of show() when the settings screen calls it. */
    private static final int FROM_SETTINGS = 7;

    private AlertDialog dialog;

    public void show(final Context context, final int verse, final int bookNumber, final int chapter,
                     final int chapterCount, final String bookName, final int daily) {
        dismiss();
        final SharedPreferences prefs = AppHelper.INSTANCE.getPreferences(context);
        // The stored value becomes the checked row. With no value yet, the default comes from a
        // resource string parsed as an int, so that string must hold digits or parseInt throws.
        int current = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.ogenerBethl)));
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.reader_text_size)
                .setSingleChoiceItems(R.array.font_size_names, current, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The tapped row index is stored directly, so the order of
                        // R.array.font_size_names fixes what each stored number means.
                        prefs.edit().putInt("fontSize", which).apply();
                        dismiss();
                        Intent intent;
                        // 7 picks the settings screen. Any other value, such as one from the
                        // reader, reopens the reader at the same verse, book, chapter and count
                        // and passes the value on as Daily.
                        if (daily == FROM_SETTINGS) {
                            intent = new Intent(context, QfcgmHatita.class);
                        } else {
                            intent = new Intent(context, WineserConsc.class);
                            intent.putExtra("Ver", verse);
                            intent.putExtra("Book", bookNumber);
                            intent.putExtra("Chap", chapter);
                            intent.putExtra("ChapQuant", chapterCount);
                            intent.putExtra("BookName", bookName);
                            intent.putExtra("Daily", daily);
                        }
                        context.startActivity(intent);
                        // The calling screen read the old size when it was created.
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
