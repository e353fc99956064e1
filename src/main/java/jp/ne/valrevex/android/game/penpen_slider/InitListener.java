/*
 * Receives the callback that MobileAds.initialize makes when ad SDK setup finishes, keeping the
 * activity it was created for; the completion status is not acted on.
 */
package jp.ne.valrevex.android.game.penpen_slider;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

class InitListener implements OnInitializationCompleteListener {
  final MainActivity activity;

  InitListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onInitializationComplete(InitializationStatus initializationStatus) {
  }
}
