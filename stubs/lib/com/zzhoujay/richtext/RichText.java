// Stand-in for zzhoujay's RichText (com.zzhoujay.richtext is not on Maven Central), with the names the app
// calls: b(html).a(textView) shows the HTML as styled text (images are not loaded); a(tag) releases what
// was loaded for tag, which here is nothing.
package com.zzhoujay.richtext;

import android.text.Html;
import android.widget.TextView;

public class RichText {
    private final String html;

    private RichText(String html) {
        this.html = html;
    }

    public static RichText b(String html) {
        return new RichText(html);
    }

    @SuppressWarnings("deprecation")
    public void a(TextView textView) {
        textView.setText(Html.fromHtml(html));
    }

    public static void a(Object tag) {
    }
}
