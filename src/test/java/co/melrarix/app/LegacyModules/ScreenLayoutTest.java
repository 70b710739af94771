/*
 * Checks under Robolectric that FragmentAutoUI turns a JSON layout into placed views and
 * screen-dependent named values, and that iTextView copes with null text and fits its text size to
 * the width of the string. LayoutActivity hands back the fixed LAYOUT string for every raw
 * resource, so CreateViewFromJSON(0) reads it whatever the id. CompactScreen fixes the compact
 * branch. The fragment is attached with commitNow before CreateViewFromJSON runs, so it already
 * has the activity whose resources are read.
 */
package co.melrarix.app.LegacyModules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import co.melrarix.app.LegacyModules.Fragments.FragmentAutoUI;
import co.melrarix.app.LegacyModules.Utils.ViewHelper;
import co.melrarix.app.LegacyModules.iFlex.iTextView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenLayoutTest {

    /** "a" 50 x 20 at 10% of the screen height, "b" 5 px right of it, and a named value. */
    private static final String LAYOUT = "{\"layout\": [{"
            + "\"a\": {\"type\": \"layout\", \"name\": \"a\", \"compact\": {\"w\": \"50\", \"h\": \"20\", \"x\": \"10%h\", \"y\": \"0\"}},"
            + "\"b\": {\"type\": \"layout\", \"name\": \"b\", \"compact\": {\"w\": \"30\", \"h\": \"20\", \"x\": \"5\", \"y\": \"0\", \"rightOf\": \"a\"}}}],"
            + "\"values\": {\"gap\": {\"name\": \"gap\", \"compactValue\": \"10\", \"fullValue\": \"20\"}}}";

    /** A screen whose raw resources all read as LAYOUT. */
    public static class LayoutActivity extends Activity {
        /**
         * Built on the first call and then reused, so every caller gets the same wrapper. It is
         * not built in a field initializer because super.getResources needs the base context,
         * which an Activity only gets after construction.
         */
        private Resources _resources;

        @Override
        public Resources getResources() {
            if (_resources == null) {
                Resources base = super.getResources();
                // Takes the real assets, display metrics and configuration, so sizes such as the
                // screen height stay real. Only the raw-resource stream is replaced.
                _resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public InputStream openRawResource(int id) {
                        // The id is ignored. A fresh stream is made on each call, so every read
                        // starts at the first byte of LAYOUT.
                        return new ByteArrayInputStream(LAYOUT.getBytes(StandardCharsets.UTF_8));
                    }
                };
            }
            return _resources;
        }
    }

    /** Compact on any screen. */
    public static class CompactScreen extends FragmentAutoUI {
        public CompactScreen() {
            // Set in the constructor so the ratio is already in place when CreateViewFromJSON
            // chooses between compact and full values.
            _compactRatio = 100f;
        }
    }

    @Test
    public void layoutJsonPlacesViewsAndPicksTheScreensValues() {
        Activity activity = Robolectric.buildActivity(LayoutActivity.class).setup().get();
        FragmentAutoUI screen = new CompactScreen();
        // commitNow attaches the fragment at once rather than on a later loop pass, so the next
        // line finds it attached.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        screen.CreateViewFromJSON(0);

        View a = screen.objects.get("a");
        // "10%h" is a share of the screen height. On an 800 px tall screen, for example, x is 80.
        // The 1 px tolerance allows for rounding.
        assertEquals("a percent of the height", 0.1f * ViewHelper.screenHeightPX(activity), a.getX(), 1f);
        // b is placed rightOf a, so its x is a's x plus a's width 50 plus b's own x of 5. With a
        // at 80 that gives 135, checked exactly.
        assertEquals("the gap starts at the anchor's right edge", a.getX() + 50 + 5, screen.objects.get("b").getX(), 0f);
        // "gap" has compactValue 10 and fullValue 20, so the compact screen must yield 10.
        assertEquals("a compact screen takes the compact value", 10f, screen.values.get("gap"), 0f);
    }

    @Test
    public void fittedTextTakesNullPaddingAndStringsOfOneLength() {
        iTextView text = new iTextView(RuntimeEnvironment.getApplication());
        text.setPadding(10, 0, 10, 0);
        text.setTextSize(100f);
        text.setText("Squats before the first measure");
        text.setText(null);
        // Earlier text and a null set must leave an empty string rather than null or the old text.
        assertEquals("", text.getText().toString());

        text.setSingleLine();
        // A fixed 120 x 60 box, measured exactly and laid out, gives the fitting a size to fit to.
        // The padding of 10 on each side leaves 100 px for the text.
        text.setLayoutParams(new ViewGroup.LayoutParams(120, 60));
        text.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        text.layout(0, 0, 120, 60);
        text.setText("iiii");
        // Both strings have four characters, so only glyph width differs. The wider "WWWW" must
        // get a strictly smaller size than "iiii".
        float narrow = text.getTextSize();
        text.setText("WWWW");
        assertTrue(narrow + " " + text.getTextSize(), text.getTextSize() < narrow);
    }
}
