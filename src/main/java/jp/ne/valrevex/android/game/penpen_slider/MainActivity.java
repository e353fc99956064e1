/*
 * Hosts the game screen and its ads. onCreate builds the layout, starts ad SDK initialization on a
 * background thread, loads a banner and an interstitial, and places the PenpenStageScene view,
 * wrapped in a RelativeLayout, after the banner in the ad container. The interstitial callbacks
 * and showInterstitial call gameView.applyPendingAction after a dismissal, a failure to show, a
 * failure to load, or when no ad is ready, so the game always goes on with its deferred action.
 * Lifecycle methods forward pause, resume and destroy to both the game view and the banner, and
 * attachBaseContext applies a locale to the context.
 */
package jp.ne.valrevex.android.game.penpen_slider;

import app.jump.LayoutIds;
import app.jump.MiscIds;
import app.jump.PenpenStageScene;

import logging.Logger;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLContext;

import jp.ne.valrevex.util.andr_applet.StringResources;

/**
 * ペンペンすべり台
 */

public class MainActivity extends Activity
{
	/**
	 * Created in onCreate and then used by every lifecycle method and every interstitial callback.
	 */
	private PenpenStageScene gameView;
	private com.google.android.gms.ads.AdView bannerAd;
    /**
     * Null until an interstitial loads, and set back to null once it is shown or fails to load;
     * showInterstitial tests this to decide whether an ad is ready.
     */
    private AdManagerInterstitialAd interstitialAd;
    private FirebaseAnalytics analytics;
    /**
     * Ensures gameView.initAll runs only on the first onResume of this activity instance; onCreate
     * sets it to false.
     */
    private boolean resumedOnce;

	@Override                                                                                                                                                                                                                                                                                                                        
	protected void onCreate(Bundle savedInstanceState)                                                                                                                                                                                                                                                                                                        
	{                                                                                                                                                                                                                                                                                                                           
		super.onCreate(savedInstanceState);
		// The hardware volume keys control the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		setContentView(LayoutIds.layoutId);
		
		// The container gets the banner first and the game layout second, so the banner comes
		// ahead of the game in child order.
		LinearLayout adPlace = findViewById(MiscIds.adPlace);

        //Tag を設定
        Logger.setTag("example_dev");
        StringResources.setPackageName(getPackageName());

        // 広告の初期化は別スレッドで行う
        new Thread(() -> initAds()).start();
        // No test devices are registered; the configuration is applied globally through MobileAds
        // before any ad is requested below.
        List<String> testDeviceIds = Collections.EMPTY_LIST;
      RequestConfiguration configuration =
    	        new RequestConfiguration.Builder()
    	        		.setTestDeviceIds(testDeviceIds)
    	        		.build();
    	        MobileAds.setRequestConfiguration(configuration);

        // A single request object is reused for both the banner load and the interstitial load.
        AdManagerAdRequest request = new AdManagerAdRequest.Builder().build();
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        // The banner width comes from the current screen width in dp, so it spans the display in
        // the current orientation.
        bannerAd.setAdSize(computeAdSize());
        bannerAd.loadAd(request);
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
              // A banner load failure is only logged; the banner view stays in the layout.
              Logger.error("receive ad failed (" + adError + ").");
            }
        ;});
        adPlace.addView(bannerAd);
        // The load is asynchronous; on success the callback stores the ad and attaches the
        // full-screen callbacks that hand control back to the game.
        AdManagerInterstitialAd.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", request,
            new AdManagerInterstitialAdLoadCallback() {
              @Override
              public void onAdLoaded(AdManagerInterstitialAd interstitialAd) {
                // The interstitialAd reference will be null until
                // an ad is loaded.
                MainActivity.this.interstitialAd = interstitialAd;

                // Both dismissal and a failure to show run the game's pending action, so play
                // continues whether or not the ad appeared.
                MainActivity.this.interstitialAd.setFullScreenContentCallback(
                   new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                      Logger.info("InterstitialAd: The ad was dismissed.");
                      gameView.applyPendingAction();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                    	Logger.info("InterstitialAd: The ad failed to show. " + adError);
                        gameView.applyPendingAction();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                    	// Nothing in this class loads another interstitial, so after one has been
                    	// shown, later showInterstitial calls take the not-ready branch.
                    	MainActivity.this.interstitialAd = null;
                    }
                 }
                );
              }

              @Override
              public void onAdFailedToLoad(LoadAdError loadAdError) {
                Logger.info("InterstitialAd.onAdFailedToLoad: " + loadAdError.getMessage());
                // On a load failure the pending action runs at once, so the game is not left
                // waiting for an ad.
                MainActivity.this.interstitialAd = null;
                gameView.applyPendingAction();
              }
            });

		resumedOnce = false;

		// The scene is created after setContentView. It receives its own RelativeLayout wrapper
		// through setLayout.
		gameView = new PenpenStageScene(this);
        RelativeLayout layout = new RelativeLayout(getApplicationContext());
        layout.addView(gameView);
        gameView.setLayout(layout);
		
        adPlace.addView(layout);

        analytics = FirebaseAnalytics.getInstance(this);
        
        try
        {
            // Updates the security provider through Google Play services. Any of the four
            // exceptions, from here or from TLS 1.3 context setup, is only logged, and onCreate
            // carries on.
            ProviderInstaller.installIfNeeded(getApplicationContext());
            final SSLContext sslContext = SSLContext.getInstance("TLSv1.3");
            // Null arguments select the default key managers, trust managers and random source.
            sslContext.init(null, null, null);
            sslContext.createSSLEngine();

        }
        catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException | NoSuchAlgorithmException | KeyManagementException ex)
        {
        	Logger.error("SSL handshake error");
        }
	}

    private void initAds()  {
        // Runs on the background thread started in onCreate; InitListener receives the completion
        // callback.
        MobileAds.initialize(
          this,
          new InitListener(this));
    }

	public void showInterstitial() {
		// The work is posted to the UI thread, so callers on other threads can request an ad;
		// interstitialAd is read there.
		runOnUiThread(() -> {
	            if (interstitialAd != null) {
	              interstitialAd.show(MainActivity.this);
	            } else {
	              Logger.info("The interstitial ad wasn't ready yet.");
	              // With no ad loaded, the pending action runs immediately instead of after a
	              // dismissal.
	              gameView.applyPendingAction();
	            }
	          });
	}

	/**
	 * The framework calls this before onCreate, while gameView is still null, so that path keeps
	 * the current default locale.
	 */
	protected void attachBaseContext(Context newBase) {
		Locale l;
		  if (gameView == null)
		  {
			  l = Locale.getDefault();
		  }
		  else
		  {
			  l = gameView.getLocale();
		  }

		  // Sets the process default locale, then builds a context whose configuration carries the
		  // same locale, so resources resolve in that language.
		  Locale.setDefault(l);

		  Resources res = newBase.getResources();
		  Configuration config = res.getConfiguration();
		  config.setLocale(l);
		  Context context = newBase.createConfigurationContext(config);
		  super.attachBaseContext(context);
		}	
	
	
	@Override
	public void onDestroy()
	{
		// The game thread is stopped first, then the banner is destroyed, and only then does
		// super.onDestroy run.
		gameView.stopThread();
        bannerAd.destroy();
	    super.onDestroy();
	}
	@Override
    public void onPause()
	{
		// The game pauses before the banner, and both pause before super.onPause.
		gameView.onAppPause();
        bannerAd.pause();
        super.onPause();
	}
	@Override
    public void onResume()
	{
	     if (!resumedOnce){ // 1回しか呼ばないようにした
	       resumedOnce = true;
	       // initAll runs on the first resume rather than in onCreate; initLanguage and
	       // onAppResume run on every resume.
	       gameView.initAll();
	     }
	     gameView.initLanguage();

	     gameView.onAppResume();
         super.onResume();
         // The banner resumes after super.onResume, mirroring onPause, where it pauses before
         // super.onPause.
         bannerAd.resume();
	}
    private AdSize computeAdSize()
    {
        // Determine the screen width (less decorations) to use for the ad width.
        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Pixels are converted to dp and the fraction is dropped, e.g. 1080 px at density 2.625
        // gives 411.
        int adWidth = (int)(widthPixels / density);

        // Return the optimal size depends on the orientation (landscape / portrait).
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

}
