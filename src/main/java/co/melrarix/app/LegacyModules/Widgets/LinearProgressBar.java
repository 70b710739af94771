package co.melrarix.app.LegacyModules.Widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import co.melrarix.app.LegacyModules.Constants.ColorConstants;

//LinearProgressBar is a layout that represents the progress of an arbitrary bar
//The layout uses a fill percent to determine how full it should be
public class LinearProgressBar extends RelativeLayout {
    private float _fillPercent; //Fill percent amount between 0-1
    private Paint _frontBar; //Redraw lines to "fill" the boxed between 0-fillPercent

    private LinearProgressBarAnimator _animator;

    private int _width;
    private int _height;

    public LinearProgressBar(Context context, int width, int height) {
        super(context);

        //Initialize UI
        setBackgroundColor(Color.BLACK);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        setLayoutParams(params);

        //Configure the filler bar
        _frontBar = new Paint();
        _frontBar.setAntiAlias(true);
        _frontBar.setStyle(Paint.Style.STROKE);
        // The stroke is one pixel thicker than the bar so the line covers its full height.
        _frontBar.setStrokeWidth(height + 1);
        _frontBar.setColor(ColorConstants.MELRARIX_BLUE);

        _width = width;
        _height = height;

        //Animator
        _animator = new LinearProgressBarAnimator(this, 0.0f);
    }

    public void setFillPercent(float fillPercent) {
        _fillPercent = fillPercent;
        requestLayout();
        invalidate();
    }

    public float getFillPercent() {
        return _fillPercent;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Integer division: a 20px bar draws its line at y = 11.
        float lineY = (_height / 2) + 1;

        // Draw fill "blue"
        canvas.drawLine(0, lineY, getFillPercent() * _width, lineY, _frontBar);
    }

    public void animateToFull(int milliseconds) {
        _animator.cancel();
        // The new animator reads the bar's current fill as its start, so a restart continues from
        // where the bar is now.
        _animator = new LinearProgressBarAnimator(this, 1.0f);

        Interpolator interpolator = new LinearInterpolator();
        _animator.setInterpolator(interpolator);
        _animator.setDuration(milliseconds);

        startAnimation(_animator);
    }

    public void stopAnimation() {
        _animator.cancel();
    }

    public void pause() {
        _animator.pause();
    }

    public void play() {
        _animator.play();
    }
}
