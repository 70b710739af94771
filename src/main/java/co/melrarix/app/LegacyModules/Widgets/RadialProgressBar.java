/*
 * Draws a circular progress ring: a full ring in the outer colour, overdrawn from the top by a
 * grey arc that shrinks as the fill grows, so the exposed outer colour shows the progress.
 */
package co.melrarix.app.LegacyModules.Widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.RelativeLayout;

//RadialProgressBar is a view that represents the progress of an arbitrary bar
public class RadialProgressBar extends View {
    private static final int START_ANGLE = -90;

    private Paint _outerCirclePaint = null;
    private Paint _innerCirclePaint = null;
    private RectF _drawRect = null;
    private float _fillPercent = 0.0f;
    private int _strokeWidth = 20;

    public RadialProgressBar(int dimension, int strokeWidth, Context context) {
        super(context);
        _strokeWidth = strokeWidth;
        _outerCirclePaint = new Paint();
        _outerCirclePaint.setAntiAlias(true);
        _outerCirclePaint.setStyle(Paint.Style.STROKE);
        _outerCirclePaint.setStrokeWidth(_strokeWidth);
        _outerCirclePaint.setColor(Color.RED);

        //Configure the filler bar
        _innerCirclePaint = new Paint();
        _innerCirclePaint.setAntiAlias(true);
        _innerCirclePaint.setStyle(Paint.Style.STROKE);
        _innerCirclePaint.setStrokeWidth(_strokeWidth);
        _innerCirclePaint.setColor(Color.GRAY);

        // The circle's bounds sit one stroke width in from each edge and the view is dimension
        // plus two strokes wide, so the stroke, centred on the bounds, stays inside the view.
        _drawRect = new RectF(_strokeWidth, _strokeWidth, _strokeWidth + dimension, _strokeWidth + dimension);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(2 * _strokeWidth + dimension, 2 * _strokeWidth + dimension);
        setLayoutParams(params);

        _fillPercent = 0.0f;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawArc(_drawRect, START_ANGLE, 360.0f, false, _outerCirclePaint);
        // The covering arc runs clockwise from 12 o'clock for 360 × (1 − fill) degrees; at fill
        // 0.25 it spans 270°, leaving the last quarter, from 9 to 12 o'clock, in the outer colour.
        canvas.drawArc(_drawRect, START_ANGLE, 360.0f - (_fillPercent * 360.0f), false, _innerCirclePaint);
    }

    public float getFillPercent() {
        return _fillPercent;
    }

    /**
     * Only stores the value; the ring changes on the view's next draw.
     */
    public void setFillPercent(float fillPercent) {
        _fillPercent = fillPercent;
    }

    /**
     * The distance from the view's edge to the circle's bounds, equal to the stroke width.
     */
    public int getStrokeOffset() {
        return _strokeWidth;
    }

    public void setOuterColor(int color) {
        _outerCirclePaint.setColor(color);
    }

    public void setInnerColor(int color) {
        _innerCirclePaint.setColor(color);
    }
}
