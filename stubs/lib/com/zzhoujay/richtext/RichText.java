// Stand-in for zzhoujay's RichText (com.zzhoujay.richtext is not on Maven Central), with the names the app
// calls: fromHtml(html).into(textView) shows the HTML as styled text (images are not loaded); clear(tag)
// releases what was loaded for tag, which here is nothing.
package com.zzhoujay.richtext;

import android.text.Html;
import android.widget.TextView;

public class RichText {
    private final String html;

    private RichText(String html) {
        this.html = html;
    }

    public static RichText fromHtml(String html) {
        return new RichText(html);
    }

    @SuppressWarnings("deprecation")
    public void into(TextView textView) {
        textView.setText(Html.fromHtml(html));
    }

    public static void clear(Object tag) {
    }
}
