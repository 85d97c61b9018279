/*
 * Renders HTML into a TextView. List tags are rewritten on old Android versions, hr tags become a
 * drawn divider through HrTagHandler and DividerSpan, and every link span is swapped for a
 * clickable span that opens the URL through DensityUtils. The link movement method is set last so
 * those spans react to taps.
 */
package app.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ReplacementSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.wellelio.mittkorkort.CustomApplication;

import org.xml.sax.XMLReader;

public class HtmlUtils {

    /**
     * Puts the new clickable span over exactly the same range and flags as the URL span, then
     * drops the URL span so only the custom click handler acts.
     */
    private static void replaceUrlSpan(final Context context, SpannableStringBuilder ssb, URLSpan urlSpan) {

        int start = ssb.getSpanStart(urlSpan);
        int end = ssb.getSpanEnd(urlSpan);
        int flags = ssb.getSpanFlags(urlSpan);

        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                DensityUtils.openUrl(context, urlSpan.getURL());
            }
        };

        ssb.setSpan(clickable, start, end, flags);
        ssb.removeSpan(urlSpan);
    }

    public static void setHtmlText(TextView textView, String htmlText) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Before API 24 list tags are rewritten as bullet paragraphs
            htmlText = htmlText.replace("<ul>", "<p>")
                    .replace("</ul>", "</p>")
                    .replace("<li>", "<p>\u25cf\u00a0\u00a0\u00a0")
                    .replace("</li>", "</p>");
        }

        // Unknown tags such as hr are passed to HrTagHandler during parsing.
        Spanned html = Html.fromHtml(htmlText, null, new HrTagHandler());

        // A mutable copy is needed because the spans are replaced afterwards.
        SpannableStringBuilder ssb = new SpannableStringBuilder(html);

        int length = html.length();

        // All URL spans are collected first and then replaced, so the array is not affected by the
        // changes.
        URLSpan[] urlSpans = ssb.getSpans(0, length, URLSpan.class);
        for (URLSpan urlSpan : urlSpans) {
            replaceUrlSpan(textView.getContext(), ssb, urlSpan);
        }

        textView.setText(ssb);
        // Without a link movement method, clickable spans in a TextView do not get clicks.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Span that takes no width and draws a horizontal line across the whole canvas width in place
     * of its text.
     */
    public static class DividerSpan extends ReplacementSpan {
        @Override
        public int getSize(Paint paint, CharSequence text,
                           int start, int end,
                           Paint.FontMetricsInt fm) {
            // Zero width keeps the placeholder text from taking any horizontal space.
            return 0;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text,
                         int start, int end,
                         float x, int top, int y, int bottom, Paint paint) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(DensityUtils.dpToPx(CustomApplication.getAppContext(), 1.0F));
            // The line is drawn through the vertical middle of the text line; for example, top 10
            // and bottom 30 give y 20.
            int centerY = (top + bottom) / 2;
            canvas.drawLine(0, centerY, canvas.getWidth(), centerY, paint);
        }
    }

    /**
     * Handles hr tags only; all other unknown tags are ignored.
     */
    public static class HrTagHandler implements Html.TagHandler {
        private void appendHr(boolean opening, Editable output) {
            // The opening tag inserts three characters, a newline, a dash and a newline, and the
            // closing tag puts the divider on the last three characters. This relies on nothing
            // being added between the two calls; for example, at length 40 the insert reaches 43
            // and the span covers 40 to 43.
            if (opening) {
                // opening tag
                output.insert(output.length(), "\n-\n");
            } else {
                // closing tag
                output.setSpan(new DividerSpan(), output.length() - 3, output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            if (tag.equals("hr")) {
                appendHr(opening, output);
            }
        }
    }
}
