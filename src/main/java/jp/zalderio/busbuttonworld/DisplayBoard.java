/*
 * Text view for the display board; showText replaces its whole displayed text with the given
 * string.
 */
package jp.zalderio.busbuttonworld;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * ディスプレイボードのView関連
 */

public class DisplayBoard extends AppCompatTextView {

    private boolean willStop;

    public DisplayBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showText (String text) {
        setText(text);
    }

}
