/*
 * Lays out a white strip of three equal-width image buttons across the screen: previous at the
 * left, a pause/play slot in the middle, next at the right. Pause and play share the middle slot,
 * stacked, and their click listeners swap which one is visible and record the paused state. The
 * constructor must create, add and then position the buttons in that order, because positioning
 * needs the width computed during creation. Callers attach behaviour afterwards through the bind
 * methods.
 */
package co.melrarix.app.LegacyModules.Widgets;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import co.melrarix.app.LegacyModules.Misc.Callbacks;
import co.melrarix.app.LegacyModules.Utils.ImageButtonUtil;
import co.melrarix.app.LegacyModules.Utils.ViewHelper;
import co.melrarix.app.LegacyModules.Utils.ViewUtil;
import co.melrarix.app.R;

//Controls holds the previous, pause/play and next buttons
public class Controls extends RelativeLayout {
    private int _buttonWidth;
    private int _buttonHeight;

    /**
     * Set true when pause is tapped or setPlayButtonDisplay runs, false when play is tapped.
     */
    private Boolean _isPaused = false;

    // Top buttons
    private ImageButton _previousButton;
    private ImageButton _nextButton;
    private ImageButton _pauseButton;
    private ImageButton _playButton;

    //Need reference to context when buttons are instantiated
    private Context _context;

    //Constructs a Controls object
    public Controls(Context context, int height) {
        super(context);
        _context = context;
        _buttonHeight = height;

        //UI configurations
        setMinimumWidth(ViewHelper.screenWidthPX(_context));

        // Creation sets _buttonWidth, which positionButtons reads, so these three calls must keep
        // this order.
        initAllButtons();
        addAllButtons();
        positionButtons();

        setBackgroundColor(Color.WHITE);
        setPadding(0, 0, 0, 0);
    }

    //Instantiate the buttons
    private void initAllButtons() {
        // Each button takes a third of the screen width; on a 1080 px screen that is 360 px,
        // truncated when the width isn't divisible by three.
        _buttonWidth = ViewHelper.screenWidthPX(_context) / 3;

        //Top buttons
        _previousButton = new ImageButton(_context);
        _nextButton = new ImageButton(_context);
        _pauseButton = new ImageButton(_context);
        _playButton =  new ImageButton(_context);

        // Drawables go on the freshly created buttons before sizing; previous and next use chevron
        // images for their pressed state.
        setDrawStates();

        configureButtonUI(_nextButton);
        configureButtonUI(_previousButton);
        configureButtonUI(_pauseButton);
        configureButtonUI(_playButton);

        // Play begins hidden, so only pause shows in the middle slot until it is tapped.
        _playButton.setVisibility(INVISIBLE);
    }

    private void setDrawStates() {
        ImageButtonUtil.setButtonPressedAndDefaultDrawables(_context, _pauseButton, R.drawable.pause, R.drawable.pausepressed);
        ImageButtonUtil.setButtonPressedAndDefaultDrawables(_context, _playButton, R.drawable.play, R.drawable.playpressed);
        ImageButtonUtil.setButtonPressedAndDefaultDrawables(_context, _previousButton, R.drawable.previous, R.drawable.leftchevronpressed);
        ImageButtonUtil.setButtonPressedAndDefaultDrawables(_context, _nextButton, R.drawable.next, R.drawable.rightchevronpressed);
    }

    private void configureButtonUI(ImageButton button) {
        button.setLayoutParams(new RelativeLayout.LayoutParams(_buttonWidth, _buttonHeight));
        // FIT_XY with no view-bound adjustment stretches each image to fill its whole third-width
        // cell.
        button.setScaleType(ImageView.ScaleType.FIT_XY);
        button.setAdjustViewBounds(false);
        button.setPadding(0, 0, 0, 0);
    }

    //Add the buttons to the RelativeLayout
    private void addAllButtons() {
        this.addView(_previousButton);
        this.addView(_nextButton);
        this.addView(_pauseButton);
        // Play is added last, so when both are visible it draws above pause.
        this.addView(_playButton);
    }

    private void positionButtons() { //Position buttons
        // With 360 px buttons, pause and play go to x 360 and next to 1080 - 360 = 720; previous
        // stays at x 0.
        _pauseButton.setX(_buttonWidth);
        _playButton.setX(_buttonWidth);
        _nextButton.setX(ViewHelper.screenWidthPX(_context) - _buttonWidth);
    }

    //Bind the previous button a onClick callback
    public void bindOnClickPrevious(final Callbacks.VoidCallback callback) {
        ViewUtil.SetButtonOnClickListener(_previousButton, callback);
    }

    //Bind the next button a onClick callback
    public void bindOnClickNext(final Callbacks.VoidCallback callback) {
        ViewUtil.SetButtonOnClickListener(_nextButton, callback);
    }

    //Bind the pause and play button a onClick callback
    public void bindPauseAndPlayCallback(final Callbacks.VoidCallback pauseCallback, final Callbacks.VoidCallback playCallback) {
        _pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State and visibility change together, so after this tap the middle slot shows
                // play, the control that undoes it.
                _isPaused = true;
                pauseCallback.callback();
                _pauseButton.setVisibility(View.INVISIBLE);
                _playButton.setVisibility(View.VISIBLE);
            }
        });

        _playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _isPaused = false;
                playCallback.callback();
                _pauseButton.setVisibility(View.VISIBLE);
                _playButton.setVisibility(View.INVISIBLE);

            }
        });
    }

    /**
     * Marks the controls paused and reveals play without a tap or either callback running; pause
     * stays visible, but play, added later, draws over it.
     */
    public void setPlayButtonDisplay() {
        _isPaused = true;
        _playButton.setVisibility(View.VISIBLE);
    }
}
