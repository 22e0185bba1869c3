/*
 * Frame layout that consumes every touch and generic motion event reaching its own handlers, so
 * none passes on to its parent.
 */
package ui.state;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public final class TouchBlockerLayout extends FrameLayout
{
    public TouchBlockerLayout(Context context)
    {
        super(context);
    }

    @Override
    public final boolean onGenericMotionEvent(MotionEvent event)
    {
        return true;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event)
    {
        return true;
    }
}
