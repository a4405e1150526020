/*
 * Preference subclass that adds no behaviour of its own; it provides the standard constructors,
 * including the (Context, AttributeSet) form used when inflating preference XML.
 */
package easy.to.read.bible.offline.vjbpnrd;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class QxbarBranch extends Preference {
    public QxbarBranch(Context context) {
        super(context);
    }

    public QxbarBranch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QxbarBranch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
