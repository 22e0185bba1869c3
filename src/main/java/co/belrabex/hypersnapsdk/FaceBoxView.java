/*
 * Custom frame that inflates a message layout and, when showBox is set, outlines the face box
 * given by left, top, right and bottom; otherwise onDraw hides the message view and draws nothing.
 */
package co.belrabex.hypersnapsdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class FaceBoxView extends FrameLayout {
    Paint paint = new Paint();
    int left, right, top, bottom;

    private TextView messageView;

    boolean showBox = false;
    boolean highlighted = false;

    public FaceBoxView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.frame_layout_facebox, this);
        // A FrameLayout skips onDraw by default, so without this the box would never be painted.
        setWillNotDraw(false);
        messageView = findViewById(R.id.tv_message);
    }

    /**
     * The order is left, top, right, bottom, the same order drawRect takes.
     */
    public ArrayList<Integer> getPoints() {
        ArrayList<Integer> points = new ArrayList<>();
        points.add(left);
        points.add(top);
        points.add(right);
        points.add(bottom);

        return points;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!showBox) {
            messageView.setVisibility(GONE);
            return;
        }

        paint.setColor(Color.parseColor("#99ca3e"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10);
        canvas.drawRect(left, top, right, bottom, paint);
    }
}
