/*
 * A TextView that picks the largest whole pixel text size that fits its measured content box. Text
 * changes, size or line limit setters and size changes all reach adjustTextSize, which takes the
 * measured size minus compound paddings as the available rectangle. It then binary searches
 * integer sizes from the minimum up to one below the maximum, using mSizeTester to lay out the
 * text with a private TextPaint copy and report fit or overflow. Found sizes are cached per text
 * hash, and most setters clear that cache. An optional flag makes onDraw trim vertical padding
 * down to the glyph ink of the first and last lines.
 */
package co.melrarix.app.LegacyModules.iFlex;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A flex textview that will auto-size with the demanded size of its container. This is the
 * most suited to our needs, containing parameters and a logic that is not scewed up by the library.
 */
public class iTextView extends TextView
{
    /**
     * Sentinel kept in _maxLines for no line limit; mSizeTester skips its line count check for it.
     */
    private static final int NO_LINE_LIMIT = -1;

    /**
     * The superclass constructor can call setText and onTextChanged before initialize has created
     * the paint, cache and rect, so adjustTextSize does nothing until this is true.
     */
    private boolean _initialized;
    private TextPaint _paint;

    /**
     * Upper bound of the search, which is exclusive because binarySearch stops at end - 1; it
     * starts as the size TextView had after construction.
     */
    private float _maxTextSize;
    private float _minTextSize;

    /**
     * Spacing passed to every StaticLayout in mSizeTester, kept in step by setLineSpacing.
     */
    private float _spacingMult = 1.0f;
    private float _spacingAdd = 0.0f;

    /**
     * Left and top stay 0; right and bottom are rewritten with the width and height limits before
     * each search.
     */
    private RectF _availableSpaceRect;

    /**
     * Maps a text's hashCode to its fitted size; a value of 0 counts as not cached, since
     * SparseIntArray.get returns 0 for a missing key.
     */
    private SparseIntArray _textCachedSizes;

    private int _maxLines;

    /**
     * Shared with mSizeTester as the wrap width for multi-line layouts.
     */
    private int _widthLimit;

    private boolean _enableSizeCache;

    public iTextView(Context context)
    {
        super(context);

        // Initiate
        initialize();
    }

    public iTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Initiate
        initialize();
    }

    public iTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // Initiate
        initialize();
    }

    private void initialize()
    {
        _minTextSize = 20;
        _enableSizeCache = true;

        _paint = new TextPaint(getPaint());

        _maxTextSize = getTextSize();

        _availableSpaceRect = new RectF();

        _textCachedSizes = new SparseIntArray();

        // 0 means no line count was stored yet, so it becomes the no-limit sentinel.
        if (_maxLines == 0)
        {
            // No value was set
            _maxLines = NO_LINE_LIMIT;
        }

        _initialized = true;
    }

    @Override
    public void setText(CharSequence text, BufferType type)
    {
        super.setText(text, type);

        // Adjust the text size to fit the available value
        adjustTextSize(getText().toString());
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after)
    {
        super.onTextChanged(text, start, before, after);

        reAdjust();
    }

    @Override
    public void setTextSize(float size)
    {
        _maxTextSize = size;
        _textCachedSizes.clear();

        adjustTextSize(getText().toString());
    }

    /**
     * Force the client to size the text to fit the current box size, ignoring any set max size
     */
    public void setTextSizeToMaxFit()
    {
        // Makes the box the only real limit: the search can climb to 998 px.
        _maxTextSize = 999;
        _textCachedSizes.clear();

        adjustTextSize(getText().toString());
    }

    @Override
    public void setTextSize(int unit, float size)
    {
        Context c = getContext();
        Resources r;

        if (c == null)
        {
            r = Resources.getSystem();
        }
        else
        {
            r = c.getResources();
        }

        // Converts to pixels before storing, e.g. 16 sp at a scaled density of 2.0 gives a 32 px
        // maximum.
        _maxTextSize = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
        _textCachedSizes.clear();

        adjustTextSize(getText().toString());
    }

    public void setMinTextSize(float minTextSize)
    {
        _minTextSize = minTextSize;
        _textCachedSizes.clear();
        reAdjust();
    }

    private void reAdjust()
    {
        adjustTextSize(getText().toString());
    }

    private void adjustTextSize(String text)
    {
        if (_initialized)
        {
            int startSize = (int) _minTextSize;
            // Uses the measured size, which is 0 before the first measure; the width limit stays at
            // 0 or more, since StaticLayout refuses a negative width.
            int heightLimit = getMeasuredHeight() - getCompoundPaddingBottom()
                    - getCompoundPaddingTop();
            _widthLimit = Math.max(0, getMeasuredWidth() - getCompoundPaddingLeft()
                    - getCompoundPaddingRight());
            _availableSpaceRect.right = _widthLimit;
            _availableSpaceRect.bottom = heightLimit;
            // Calls the superclass setter with pixels, so the overridden setTextSize does not
            // reset _maxTextSize or recurse.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, efficientTextSizeSearch(startSize, (int) _maxTextSize, mSizeTester, _availableSpaceRect));
        }
    }

    /**
     * Enables or disables caching of the computed text sizes.
     *
     * @param enableSizeCache
     */
    public void enableSizeCache(boolean enableSizeCache)
    {
        _enableSizeCache = enableSizeCache;
        _textCachedSizes.clear();
        adjustTextSize(getText().toString());
    }

    private int efficientTextSizeSearch(int start, int end, SizeTester sizeTester, RectF availableSpace)
    {
        final int ret;
        if (!_enableSizeCache)
        {
            ret = binarySearch(start, end, sizeTester, availableSpace);
        }
        else
        {
            String text = getText().toString();
            // The cache is keyed by the text's hash, so different strings of equal length each get
            // their own size.
            final int key = text == null ? 0 : text.hashCode();
            // A stored size is reused only while the cache stays uncleared; a different box size
            // needs onSizeChanged or a setter to clear it first.
            int size = _textCachedSizes.get(key);

            if (size != 0)
            {
                ret = size;
            }
            else
            {
                ret = binarySearch(start, end, sizeTester, availableSpace);
                _textCachedSizes.put(key, ret);
            }
        }

        return ret;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // Cleared before the size comparison, so even an unchanged size drops the cache.
        _textCachedSizes.clear();
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh)
        {
            reAdjust();
        }
    }

    private static interface SizeTester
    {
        public int onTestSize(int suggestedSize, RectF availableSPace);
    }

    /**
     * Tester returns -1 for fits and 1 for overflows. Trace with start 20, end 30, largest fit 26:
     * mid 24 fits, lo 25; mid 27 overflows, hi 26; mid 25 fits, lo 26; mid 26 fits, lastBest 26,
     * lo 27; the loop ends and returns 26. If every tested size overflows, lastBest ends at start
     * - 1; if end <= start, start is returned untested.
     */
    private static int binarySearch(int start, int end, SizeTester sizeTester, RectF availableSpace)
    {
        int lastBest = start;
        int lo = start;
        int hi = end - 1;
        int mid = 0;
        int midValCmp = 0;

        while (lo <= hi)
        {
            // The unsigned shift halves the sum without it turning negative on int overflow.
            mid = (lo + hi) >>> 1;
            midValCmp = sizeTester.onTestSize(mid, availableSpace);

            if (midValCmp < 0)
            {
                lastBest = lo;
                lo = mid + 1;
            }
            else if (midValCmp > 0)
            {
                hi = mid - 1;
                lastBest = hi;
            }
            else
            {
                lastBest = mid;
                break;
            }
        }

        // make sure to return last best
        // this is what should always be returned
        return lastBest;
    }

    /**
     * Measures the text at a candidate size: one line uses font spacing by measured width, more
     * lines use a StaticLayout's height by its widest line. A layout with more lines than allowed
     * overflows at once.
     */
    private final SizeTester mSizeTester = new SizeTester()
    {
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public int onTestSize(int suggestedSize, RectF availableSPace)
        {
            _paint.setTextSize(suggestedSize);
            String text = getText().toString();

            // Reads the overridden getMaxLines, so a count set through this class's setters is
            // used here.
            boolean singleline = getMaxLines() == 1;

            if (singleline)
            {
                _textRect.bottom =  _paint.getFontSpacing();
                _textRect.right = _paint.measureText(text);
            }
            else
            {
                StaticLayout layout = new StaticLayout(text, _paint, _widthLimit, Layout.Alignment.ALIGN_NORMAL, _spacingMult, _spacingAdd, true);

                if (getMaxLines() != NO_LINE_LIMIT && layout.getLineCount() > getMaxLines())
                {
                    return 1;
                }

                _textRect.bottom = layout.getHeight();
                int maxWidth = -1;

                for (int i = 0; i < layout.getLineCount(); i++)
                {
                    if (maxWidth < layout.getLineWidth(i))
                    {
                        maxWidth = (int) layout.getLineWidth(i);
                    }
                }

                _textRect.right = maxWidth;
            }

            // Anchors the text rectangle at the origin, the same corner as the available space, so
            // contains compares sizes only.
            _textRect.offsetTo(0, 0);
            if (availableSPace.contains(_textRect))
            {
                return -1;
            }

            return 1;
        }
    };

    /**
     * When set, onDraw pulls the padding in to the text ink before drawing.
     */
    public boolean trimPadding = false;

    /**
     * Scratch rectangle reused by each size test to avoid allocation during the search.
     */
    private RectF _textRect = new RectF();

    @Override
    public void setMaxLines(int maxlines)
    {
        super.setMaxLines(maxlines);
        _maxLines = maxlines;
        _textCachedSizes.clear();
        reAdjust();
    }

    @Override
    public int getMaxLines()
    {
        // Returns this class's tracked count, -1 when unlimited, rather than TextView's own value.
        return _maxLines;
    }

    @Override
    public void setSingleLine()
    {
        super.setSingleLine();
        _maxLines = 1;
        _textCachedSizes.clear();
        reAdjust();
    }

    @Override
    public void setSingleLine(boolean singleLine)
    {
        super.setSingleLine(singleLine);
        if (singleLine)
        {
            _maxLines = 1;
        }
        else
        {
            _maxLines = NO_LINE_LIMIT;
        }
        _textCachedSizes.clear();
        reAdjust();
    }

    @Override
    public void setLines(int lines)
    {
        super.setLines(lines);
        _maxLines = lines;
        _textCachedSizes.clear();
        reAdjust();
    }

    @Override
    public void setLineSpacing(float add, float mult)
    {
        super.setLineSpacing(add, mult);
        _spacingMult = mult;
        _spacingAdd = add;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (trimPadding)
            trimVertical();
        super.onDraw(canvas);
    }

    /**
     * Sets negative top and bottom padding equal to the empty space between the layout edges and
     * the glyph ink, so the drawn text touches the view's top and bottom.
     */
    private void trimVertical()
    {
        Layout l = getLayout();
        Rect r = new Rect();

        if (l != null)
        {
            int pTop, pBottom;
            int lines = 0;

            lines = l.getLineBaseline(0);
            this.getTextBounds(0, r);
            pTop = lines + r.top;

            lines = getLineCount() - 1;
            lines = l.getLineBaseline(lines);
            this.getTextBounds(getLineCount() - 1, r);
            // Layout height minus the last baseline minus the ink below that baseline gives the
            // empty space under the text, plus one pixel.
            pBottom = l.getHeight() - lines - r.bottom + 1;

            this.setPadding(getPaddingLeft(), -pTop, getPaddingRight(), -pBottom);
        }
    }

    /**
     * Fills bounds with the glyph box of one layout line, relative to its baseline, using the
     * paint the view draws with rather than the search paint.
     */
    private void getTextBounds(int line, Rect bounds)
    {
        String s = getText().toString();
        int start, end;
        start = getLayout().getLineStart(line);
        end = getLayout().getLineEnd(line);
        getPaint().getTextBounds(s, start, end, bounds);
    }
}
