/*
 * Text view that draws a translucent black box behind each laid-out line before the text itself is
 * drawn. This keeps the text readable over any background.
 */
package easy.to.read.bible.offline.vjbpnrd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class LookinFlowin extends AppCompatTextView {

    public LookinFlowin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {

        Layout layout = this.getLayout();

        if (layout != null) {

            int lineCount = layout.getLineCount();
            Rect rect = new Rect();
            Paint paint = new Paint();

            paint.setColor(Color.BLACK);
            // Alpha 200 of 255 gives a mostly opaque backing.
            paint.setAlpha(200);

            for (int textLine = 0; textLine < lineCount; ) {

                rect.top = getLayout().getLineTop(textLine);
                // Each box extends 10 pixels beyond the line's ink on the left and right.
                rect.left = (int) (getLayout().getLineLeft(textLine) - 10F);
                rect.right = (int) getLayout().getLineRight(textLine) + 10;
                // The pre-increment moves the loop forward. The bottom edge is also raised by the
                // extra line spacing on every line except the last, so gaps appear between the
                // boxes.
                rect.bottom = (int) (getLayout().getLineBottom(textLine) - (++textLine == lineCount ? 0F : getLayout().getSpacingAdd()));

                canvas.drawRect(rect, paint);

            }

        }

        // The text is drawn after the boxes so it stays on top of them.
        super.draw(canvas);

    }

}
