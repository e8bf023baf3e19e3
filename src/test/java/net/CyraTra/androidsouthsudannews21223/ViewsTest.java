/*
 * Checks two custom views inside a bare Activity under native graphics. The scrim layout is
 * measured, laid out and drawn into a 40 by 40 bitmap before and after insets are given, and
 * pixels are sampled. The scrolling text view is checked to still report focus after losing it.
 */
package net.CyraTra.androidsouthsudannews21223;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {

    /**
     * Created per test instance and used only as the context the views are built with.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @Test
    public void scrimPaintsInsetsOnlyOnceGiven() {
        // The inset color is set to opaque red through the insetForeground attribute.
        ScrimInsetsFrameLayout layout = new ScrimInsetsFrameLayout(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.insetForeground, "#ffff0000").build());
        layout.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 40, 40);
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        layout.draw(new Canvas(bitmap));
        // Before any insets, a pixel in the top band stays transparent, 0.
        assertEquals(0, bitmap.getPixel(20, 2));

        // A top inset of 5 and a bottom inset of 10 must paint rows 0 to 4 and 30 to 39 red; y 2
        // and y 35 fall in those bands and y 20 between them stays 0.
        layout.fitSystemWindows(new Rect(0, 5, 0, 10));
        layout.draw(new Canvas(bitmap));
        assertEquals(Color.RED, bitmap.getPixel(20, 2));
        assertEquals(Color.RED, bitmap.getPixel(20, 35));
        assertEquals(0, bitmap.getPixel(20, 20));
    }

    @Test
    public void scrollingTextKeepsFocus() {
        ScrollingTextView view = new ScrollingTextView(activity);
        view.clearFocus();
        view.onWindowFocusChanged(false);
        // The view must still report focus after clearFocus and losing window focus.
        assertTrue(view.isFocused());
    }
}
