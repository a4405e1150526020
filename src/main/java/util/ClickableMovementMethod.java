/*
 * Lets list-row text fire links: initialize undoes the focus and click flags set by the base
 * setup, and onTouchEvent maps each touch to a character offset, passing it to LinkMovementMethod
 * only when a ClickableSpan covers that offset.
 */
package util;

import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Movement method for text inside list rows: a tap on a link runs the link, while any other touch
 * is left to the row, so the row keeps its click and long-press (context menu).
 */
public class ClickableMovementMethod extends LinkMovementMethod {

    private static ClickableMovementMethod instance;

    /**
     * Created on the first call and then shared by every text view set to use it.
     */
    public static MovementMethod getInstance() {
        if (instance == null) {
            instance = new ClickableMovementMethod();
        }
        return instance;
    }

    @Override
    public void initialize(TextView widget, Spannable text) {
        super.initialize(widget, text);
        // setMovementMethod makes the text view focusable and clickable, which would take the
        // row's clicks; links are handled in onTouchEvent without that.
        widget.setFocusable(false);
        widget.setClickable(false);
        widget.setLongClickable(false);
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        // Maps the touch into layout coordinates; e.g. x 50 in a view with 16 px left padding and
        // no scroll gives 34.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        if (widget.getLayout() != null) {
            int line = widget.getLayout().getLineForVertical(y);
            int offset = widget.getLayout().getOffsetForHorizontal(line, x);
            ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
            if (links.length != 0) {
                return super.onTouchEvent(widget, buffer, event);
            }
        }
        // With no layout or no link under the touch, any leftover selection is cleared and
        // returning false leaves the touch unconsumed.
        Selection.removeSelection(buffer);
        return false;
    }
}
