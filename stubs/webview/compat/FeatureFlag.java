// Stand-in for androidx.webkit.internal.ConditionallySupportedFeature (AndroidX WebKit glue).
package webview.compat;

public interface FeatureFlag {
    String getName();

    boolean isSupported();
}
