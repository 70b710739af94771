/*
 * Builds styled text whose first numCharToBolden characters are bold.
 */
package co.melrarix.app.LegacyModules.Utils;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

public class TextUtil
{
    public static SpannableStringBuilder getFormattedStringBuilder(String str, int numCharToBolden)
    {
        SpannableStringBuilder sb = new SpannableStringBuilder(str);
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        // numCharToBolden must not exceed the string length; inclusive edges make text inserted at
        // either end of the span bold too.
        sb.setSpan(boldSpan, 0, numCharToBolden, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return sb;
    }
}
