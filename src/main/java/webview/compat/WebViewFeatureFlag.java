/*
 * Named feature flags that count as supported either by the running SDK level or by their
 * alternate name appearing in the provider's supported-feature list. Each constructor call
 * registers the flag in a static set that getAll exposes read-only. The nested subclasses fix the
 * SDK rule: always, never, or SDK_INT of at least 24, 26, 27, 28, 29 or 33. The provider list is
 * loaded through a holder class, so it is first read when isInSupportedList first runs.
 */
package webview.compat;

import android.os.Build;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import boundary.BoundaryReflection;

public abstract class WebViewFeatureFlag implements FeatureFlag {
    private final String alternateName;
    private final String featureName;
    /**
     * Filled only as a side effect of construction, so a flag shows up in getAll once its
     * constructor has run.
     */
    private static final Set INSTANCES = new HashSet();

    WebViewFeatureFlag(String featureName, String alternateName) {
        this.featureName = featureName;
        this.alternateName = alternateName;
        INSTANCES.add(this);
    }

    public static Set getAll() {
        // The view rejects changes made through it, but it still shows flags added to INSTANCES
        // afterwards.
        return Collections.unmodifiableSet(INSTANCES);
    }

    @Override
    public String getName() {
        return this.featureName;
    }

    @Override
    public boolean isSupported() {
        // The SDK check runs first and short-circuits, so on a new enough device the provider list
        // is never read; e.g. a Sdk26Feature on SDK 30 returns true without touching it.
        return isSdkSupported() || isInSupportedList();
    }

    public boolean isInSupportedList() {
        // Matching uses alternateName, not featureName, so the name getName reports can differ
        // from the one the provider lists.
        return BoundaryReflection.containsFeature(SupportedFeatures.supported, this.alternateName);
    }

    public abstract boolean isSdkSupported();

    public static class AlwaysSupportedFeature extends WebViewFeatureFlag {
        AlwaysSupportedFeature(String featureName, String alternateName) {
            super(featureName, alternateName);
        }

        @Override
        public final boolean isSdkSupported() {
            return true;
        }
    }

    public static class NeverSupportedFeature extends WebViewFeatureFlag {
        NeverSupportedFeature(String featureName, String alternateName) {
            super(featureName, alternateName);
        }

        @Override
        public final boolean isSdkSupported() {
            return false;
        }
    }

    public static class Sdk24Feature extends WebViewFeatureFlag {
        Sdk24Feature(String featureName, String alternateName) {
            super(featureName, alternateName);
        }

        @Override
        public final boolean isSdkSupported() {
            return Build.VERSION.SDK_INT >= 24;
        }
    }

    public static class Sdk26Feature extends WebViewFeatureFlag {
        Sdk26Feature(String featureName, String alternateName) {
            super(featureName, alternateName);
        }

        @Override
        public final boolean isSdkSupported() {
            return Build.VERSION.SDK_INT >= 26;
        }
    }

    public static class Sdk27Feature extends WebViewFeatureFlag {
        Sdk27Feature(String featureName, String alternateName) {
            super(featureName, alternateName);
        }

        @Override
        public final boolean isSdkSupported() {
            return Build.VERSION.SDK_INT >= 27;
        }
    }

    public static class Sdk28Feature extends WebViewFeatureFlag {
        Sdk28Feature(String featureName, String alternateName) {
            super(featureName, alternateName);
        }

        @Override
        public final boolean isSdkSupported() {
            return Build.VERSION.SDK_INT >= 28;
        }
    }

    public static class Sdk29Feature extends WebViewFeatureFlag {
        Sdk29Feature(String featureName, String alternateName) {
            super(featureName, alternateName);
        }

        @Override
        public final boolean isSdkSupported() {
            return Build.VERSION.SDK_INT >= 29;
        }
    }

    /**
     * Unlike the other SDK classes, this one is abstract, so each flag of this kind must be its
     * own concrete subclass.
     */
    public static abstract class Sdk33Feature extends WebViewFeatureFlag {
        Sdk33Feature(String featureName, String alternateName) {
            super(featureName, alternateName);
        }

        @Override
        public final boolean isSdkSupported() {
            return Build.VERSION.SDK_INT >= 33;
        }
    }

    /**
     * The holder class is initialized by Java only on first access to supported, so the factory's
     * feature list is fetched once, at that point; if getFactory fails, the error surfaces during
     * that first use.
     */
    private static abstract class SupportedFeatures {
        static final Set supported = new HashSet(Arrays.asList(ProviderFactoryHolder.getFactory().getSupportedFeatures()));
    }
}
