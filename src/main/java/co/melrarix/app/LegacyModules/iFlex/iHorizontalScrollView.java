package co.melrarix.app.LegacyModules.iFlex;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * A horizontal row of items, each spaced itemSpacing from the edges and from each other.
 */
public class iHorizontalScrollView extends HorizontalScrollView
{
    private LinearLayout _row;
    private int _itemSpacing;
    private boolean _touchEnabled;

    public iHorizontalScrollView(Context context, int itemSpacing)
    {
        super(context);
        _itemSpacing = itemSpacing;
        _touchEnabled = true;
        setHorizontalScrollBarEnabled(false);
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        _row = new LinearLayout(context);
        _row.setOrientation(LinearLayout.HORIZONTAL);
        _row.setPadding(0, 0, _itemSpacing, 0);
        addView(_row);
    }

    public void setWidth(int width)
    {
        getLayoutParams().width = width;
        requestLayout();
    }

    public void setHeight(int height)
    {
        getLayoutParams().height = height;
        requestLayout();
    }

    /**
     * Adds the item at the end of the row, keeping its width and height.
     */
    public void addItem(View item)
    {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(item.getLayoutParams().width, item.getLayoutParams().height);
        params.setMargins(_itemSpacing, _itemSpacing, 0, 0);
        item.setLayoutParams(params);
        _row.addView(item);
    }

    public void removeItems()
    {
        _row.removeAllViews();
    }

    /**
     * Scrolls the item to the middle of the row, once the row is laid out.
     */
    public void centerSelection(final View item)
    {
        post(new Runnable()
        {
            @Override
            public void run()
            {
                smoothScrollTo(item.getLeft() + item.getWidth() / 2 - getWidth() / 2, 0);
            }
        });
    }

    public void disableTouch()
    {
        _touchEnabled = false;
    }

    public void enableTouch()
    {
        _touchEnabled = true;
    }

    // While touch is disabled every event stops here, so items get no taps and nothing scrolls
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        return !_touchEnabled || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return !_touchEnabled || super.onTouchEvent(event);
    }
}
