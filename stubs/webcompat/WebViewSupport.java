// Stand-in for androidx.webkit.WebViewCompat (AndroidX WebKit), only its nested listener type.
package webcompat;

import android.net.Uri;
import android.webkit.WebView;

public final class WebViewSupport {
    private WebViewSupport() {}

    public interface WebMessageListener {
        void onPostMessage(WebView view, WebMessage message, Uri sourceOrigin, boolean isMainFrame, ApiObject replyProxy);
    }
}
