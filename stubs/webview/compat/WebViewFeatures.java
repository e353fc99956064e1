// Stand-in for androidx.webkit.internal.WebViewFeatureInternal (AndroidX WebKit glue), only the feature the code reads.
package webview.compat;

public final class WebViewFeatures {
    private WebViewFeatures() {}

    /** Known only from the provider's list; no SDK level has it. */
    public static final WebViewFeatureFlag WEB_MESSAGE_ARRAY_BUFFER =
            new WebViewFeatureFlag.NeverSupportedFeature("WEB_MESSAGE_ARRAY_BUFFER", "WEB_MESSAGE_ARRAY_BUFFER");
}
