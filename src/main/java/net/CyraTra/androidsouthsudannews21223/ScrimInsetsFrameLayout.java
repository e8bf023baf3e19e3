/*
 * Paints one drawable over the window-inset bands along the edges of a FrameLayout, on top of its
 * children. The drawable is the styled attribute at index 0. Drawing stays off until
 * fitSystemWindows stores a copy of the insets; draw then paints top, bottom, left and right bands
 * after the children have drawn.
 */
package net.CyraTra.androidsouthsudannews21223;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame layout that draws scrims inside of the insets of the window.
 * This will consume all insets unconditionally.
 */
public class ScrimInsetsFrameLayout extends FrameLayout {
    private Drawable scrimDrawable;
    private Rect insets;
    /**
     * Reused for every band on every draw, so drawing allocates no Rect.
     */
    private Rect scrimBounds = new Rect();
    private OnInsetsCallback insetsCallback;

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttributes(context, attrs, 0);
    }

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initAttributes(context, attrs, defStyle);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.ScrimInsetsFrameLayout,
                defStyle, 0);
        if (styledAttrs == null)
            return;

        scrimDrawable = styledAttrs.getDrawable(R.styleable.ScrimInsetsFrameLayout_insetForeground);

        styledAttrs.recycle();

        // Nothing is drawn until fitSystemWindows supplies insets, since draw has no bands to
        // paint before that.
        setWillNotDraw(true);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        final int width = getWidth();
        final int height = getHeight();
        if (insets != null && scrimDrawable != null) {
            int sc = canvas.save();
            // Shifting by the scroll offset keeps the bands on the visible edges when the content
            // scrolls.
            canvas.translate(getScrollX(), getScrollY());

            // Top
            scrimBounds.set(0, 0, width, insets.top);
            scrimDrawable.setBounds(scrimBounds);
            scrimDrawable.draw(canvas);

            // Bottom
            scrimBounds.set(0, height - insets.bottom, width, height);
            // Example: a 1080×1920 view with insets top 63, bottom 126, left 0, right 0 gets a top
            // band over rows 0–63 and a bottom band over rows 1794–1920.
            scrimDrawable.setBounds(scrimBounds);
            scrimDrawable.draw(canvas);

            // Left
            scrimBounds.set(0, insets.top, insets.left, height - insets.bottom);
            // The side bands run only between the top and bottom bands, so the corners are painted
            // once; with left or right at 0 a side band is empty.
            scrimDrawable.setBounds(scrimBounds);
            scrimDrawable.draw(canvas);

            // Right
            scrimBounds.set(width - insets.right, insets.top, width, height - insets.bottom);
            scrimDrawable.setBounds(scrimBounds);
            scrimDrawable.draw(canvas);

            canvas.restoreToCount(sc);
        }
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        this.insets = new Rect(insets);
        // Drawing is turned on only when a drawable exists, and returning true consumes the
        // insets.
        setWillNotDraw(scrimDrawable == null);
        android.support.v4.view.ViewCompat.postInvalidateOnAnimation(this);

        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (scrimDrawable != null) {
            // As the drawable's callback, the view gets its redraw requests while attached;
            // clearing it on detach drops the drawable's reference to the view.
            scrimDrawable.setCallback(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (scrimDrawable != null) {
            scrimDrawable.setCallback(null);
        }
    }

    public void setOnInsetsCallback(OnInsetsCallback l) {
        insetsCallback = l;
    }

    public interface OnInsetsCallback {
    }
}
