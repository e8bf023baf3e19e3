/*
 * A TextView that reports focus at all times, so TextView behaviour that depends on isFocused,
 * such as marquee scrolling, keeps running.
 */
package net.CyraTra.androidsouthsudannews21223;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView  extends TextView {
    public ScrollingTextView(final Context context) {
        super(context);
    }

    public ScrollingTextView(final Context context,
                             final AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollingTextView(final Context context,
                             final AttributeSet attrs,
                             final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isFocused() {
        // Always true, whatever the real focus state is.
        return true;
    }

    @Override
    protected void onFocusChanged(final boolean focused,
                                  final int direction,
                                  final Rect previouslyFocusedRect) {
        // Only gains of focus reach super, so the view never reacts to losing focus.
        if (focused) {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }

    @Override
    public void onWindowFocusChanged(final boolean hasWindowFocus) {
        // Loss of window focus is dropped in the same way, and only gains are passed on.
        if (hasWindowFocus) {
            super.onWindowFocusChanged(hasWindowFocus);
        }
    }

}
