/*
 * Builds a full-screen translucent black overlay with a white box centred on the screen, into
 * which a title, body and confirm text can be stacked. The constructor sizes the box and splits
 * its height 20/60/20 between the three text rows; each setter then creates one text view and
 * places it at its row's offset below the box's top. Tapping the confirm text invokes the Callback
 * given to the constructor, and the overlay consumes touches so views beneath it don't respond.
 */
package co.melrarix.app.LegacyModules.Widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import co.melrarix.app.LegacyModules.Constants.ColorConstants;
import co.melrarix.app.LegacyModules.Utils.ViewHelper;
import co.melrarix.app.LegacyModules.iFlex.iTextView;

public class AlertBox extends RelativeLayout {
    //Provide a java interface to the controller.
    public interface Callback {
        public void callback();
    }

    private int _screenWidth;
    private int _screenHeight;

    private Context _activity;
    private Callback _callback;

    private int _boxWidth;
    private int _boxHeight;

    private ImageView _whiteBox;
    private iTextView _confirmText;
    private iTextView _titleText;
    private iTextView _bodyText;
    private int _titleTextHeight;
    private int _bodyTextHeight;
    private int _confirmTextHeight;

    //Constructs an AlertBox object
    public AlertBox(Activity activity, int width, int height, Callback callback) {
        super(activity);
        _activity = activity;
        _callback = callback;
        _boxHeight = height;
        _boxWidth = width;


        //Get some screen metrics so we know how much space we have to work with
        _screenHeight = ViewHelper.screenHeightPX(activity);
        _screenWidth = ViewHelper.screenWidthPX(activity);

        // Row heights are truncated fractions of the box height: a 500 px box gives title 100,
        // body 300 and confirm 100, so the rows can sum to slightly less than the box.
        _titleTextHeight = (int)(_boxHeight * .2);
        _bodyTextHeight = (int)(_boxHeight * .6);
        _confirmTextHeight = (int)(_boxHeight * .2);

        //Configure this views layout
        RelativeLayout.LayoutParams thisLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(thisLayoutParams);
        setBackgroundColor(Color.BLACK);
        // After setBackgroundColor the background is a colour drawable; alpha 180 of 255 leaves
        // the black partly see-through, dimming the screen behind the box.
        getBackground().setAlpha(180);

        _whiteBox = new ImageView(_activity);
        _whiteBox.setBackgroundColor(Color.WHITE);
        // Centring uses whole-screen sizes with integer division, so it lines up only when this
        // layout sits at the screen's top-left; a 1080x1920 screen and an 800x500 box give x 140,
        // y 710.
        _whiteBox.setY((_screenHeight / 2) - (height / 2));
        _whiteBox.setX((_screenWidth / 2) - (_boxWidth / 2));
        RelativeLayout.LayoutParams whiteBoxParams = new RelativeLayout.LayoutParams(width, height);
        _whiteBox.setLayoutParams(whiteBoxParams);
        this.addView(_whiteBox);
    }

    //Set the title text for the alert
    public void setTitleText(String title) {
         // Each call creates and adds another view rather than updating an existing one; the same
         // holds for the body and confirm setters. The white box it aligns to always exists, since
         // the constructor builds it.
         _titleText = new iTextView(_activity);
        _titleText.setLayoutParams(new ViewGroup.LayoutParams(_boxWidth, _titleTextHeight));
        _titleText.setText(title);
        _titleText.setTextSizeToMaxFit();
        _titleText.setY(_whiteBox.getY());
        _titleText.setX((_screenWidth / 2) - (_boxWidth / 2));
        _titleText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        _titleText.setTextColor(Color.BLACK);
        addView(_titleText);
    }

    //Set the body of the alert
    public void setBodyText(String message) {
        _bodyText = new iTextView(_activity);
        _bodyText.setLayoutParams(new ViewGroup.LayoutParams(_boxWidth, _bodyTextHeight));
        _bodyText.setText(message);
        _bodyText.setTextSizeToMaxFit();
        _bodyText.setTextColor(Color.BLACK);
        // The body row starts one title-row height below the box's top, whether or not a title was
        // set.
        _bodyText.setY(_whiteBox.getY() + _titleTextHeight);
        _bodyText.setX((_screenWidth / 2) - (_boxWidth / 2));
        _bodyText.setGravity(Gravity.CENTER_VERTICAL);
        // Padding is a tenth of the body height on every side, for example 30 px for a 300 px row.
        int padding = (int)(_bodyTextHeight * .1);
        _bodyText.setPaddingRelative(padding, padding, padding, padding);
        addView(_bodyText);
    }

    //Set the text of the confirmation button
    public void setConfirmText(String text) {
        _confirmText = new iTextView(_activity);
        _confirmText.setLayoutParams(new ViewGroup.LayoutParams(_boxWidth, _confirmTextHeight));
        _confirmText.setText(text);
        _confirmText.setTextSizeToMaxFit();
        _confirmText.setTextColor(ColorConstants.MELRARIX_BLUE);
        // The confirm row sits below both the title and body rows, filling the box's last fifth.
        _confirmText.setY(_whiteBox.getY() + _titleTextHeight + _bodyTextHeight);
        _confirmText.setX((_screenWidth / 2) - (_boxWidth / 2));
        _confirmText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        _confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _callback.callback();
            }
        });
        addView(_confirmText);

    }

    //Catch all onTouch so that anything beneath us is disabled while we are shown
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // Returning true consumes every touch that reaches this layout, so it doesn't pass to
        // views behind; as a child, the confirm text's click listener still receives taps first.
        return true;
    }
}
