// Stand-in for androidx.webkit.WebMessagePortCompat (AndroidX WebKit); no member is called.
package webcompat;

/**
 * No postMessage or close, unlike WebMessagePortCompat.
 */
public abstract class MessagePort {
}
