/*
 * Builds a rounded white panel with a title line, a grey centred description and a column of
 * coloured buttons, all placed by absolute offsets from fixed pixel constants. The four-argument
 * constructor computes the panel's height from the button count up front, and each added button
 * takes the next slot according to how many are already in the list. The one-argument constructor
 * builds no content.
 */
package co.melrarix.app.LegacyModules.Widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.Button;
import android.widget.RelativeLayout;

import co.melrarix.app.LegacyModules.Constants.ColorConstants;
import co.melrarix.app.LegacyModules.Utils.Fonts;
import co.melrarix.app.LegacyModules.iFlex.iTextView;

import java.util.ArrayList;

//Shows a title, a description and a list of buttons
public class Modal extends RelativeLayout {
    private iTextView _titleText;
    private iTextView _dialogueText;

    private ArrayList<Button> _buttons;
    private int _height;
    private int _width;

    private final int _PADDING = 50;
    private final int _TITLE_HEIGHT = 60;
    private final int _DESCRIPTION_HEIGHT = 200;

    private int _buttonHeight;

    private Context _context;

    //Need to implement the super constructors
    public Modal(Context context) {
        super(context);
    }

    //Constructs a reusable DialogueBox widget
    public Modal(Context context, int width, int numberOfButtons, int buttonHeight) {
        super(context);

        _width = width;
        _context = context;
        _buttonHeight = buttonHeight;

        // These read _width and _context, so they run only after both are assigned.
        initTitleText();
        initDialogueText();

        setMinimumWidth(width);

        // Calulcate the height needed by the modal to fit the buttons
        _height = _TITLE_HEIGHT + _DESCRIPTION_HEIGHT + _PADDING + (numberOfButtons * buttonHeight);
        setMinimumHeight(_height);

        //Rounded corners with white background
        GradientDrawable roundedBackground = new GradientDrawable();
        roundedBackground.setCornerRadius(20);
        roundedBackground.setColor(Color.WHITE);
        setBackground(roundedBackground);

        // Created last; addButtonAndReturnReference reads its size, so buttons can be added only
        // after this constructor has run.
        _buttons = new ArrayList<Button>();
    }

    public int getRealHeight() {
        return _height;
    }

    private void initTitleText() {

        _titleText = new iTextView(_context);
        _titleText.setTextSize(100);
        // The title spans the width minus 50 px on each side and starts 25 px from the top.
        _titleText.setWidth(_width - (2 * _PADDING));
        _titleText.setHeight(_TITLE_HEIGHT);
        _titleText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        _titleText.setX(_PADDING);
        _titleText.setY(25);
        _titleText.setTextColor(Color.BLACK);
        _titleText.setTypeface(Fonts.HelveticaNeueLightKerned(_context));
        this.addView(_titleText);
    }

    //Instantiate the TextView
    private void initDialogueText() {
        _dialogueText = new iTextView(_context);
        // The description is 80% of the width less both paddings, then centred; an 800 px modal
        // gives 640 - 100 = 540 px wide at x 130.
        int dialoagueWidth = (int)(_width * 0.8) - (2 * _PADDING);
        _dialogueText.setWidth(dialoagueWidth);
        _dialogueText.setHeight(_DESCRIPTION_HEIGHT);
        _dialogueText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        _dialogueText.setX((_width / 2) - (dialoagueWidth / 2));
        _dialogueText.setY(_TITLE_HEIGHT);
        _dialogueText.setTextColor(ColorConstants.GREY_MEDIUM);
        this.addView(_dialogueText);
    }

    //Provide a way to set the UI text
    public void setDescription(String text) {
        _dialogueText.setText(text);
    }

    public void setTitle(String text) {
        _titleText.setText(text);
    }


    public Button addButtonAndReturnReference(String title, int textColor, int borderColor, int backGroundColor) {
        Button newButton = new Button(_context);
        newButton.setWidth(_width - (2 * _PADDING));
        newButton.setHeight(_buttonHeight);
        // The slot depends on how many buttons were already added, with a 25 px gap from the
        // integer-halved padding; for 100 px buttons index 0 lands at y 210 and index 1 at 335.
        newButton.setY(_TITLE_HEIGHT + _DESCRIPTION_HEIGHT + (_buttonHeight + _PADDING / 2) * _buttons.size() - _PADDING);
        newButton.setX(_PADDING);
        newButton.setText(title);
        newButton.setTextColor(textColor);

        //Set the background color of the button
        GradientDrawable roundedBackground = new GradientDrawable();
        // Only the fill colour is applied; this rounded drawable gets no corner radius here.
        roundedBackground.setColor(backGroundColor);
        newButton.setBackground(roundedBackground);

        addView(newButton);
        _buttons.add(newButton);

        return newButton;
    }
}
