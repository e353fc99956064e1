// Stand-in for androidx.webkit.JavaScriptReplyProxy (AndroidX WebKit), the type a message listener's reply proxy has.
package webcompat;

/**
 * No postMessage, unlike JavaScriptReplyProxy.
 */
public abstract class ApiObject {
}
