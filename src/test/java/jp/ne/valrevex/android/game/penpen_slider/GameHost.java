package jp.ne.valrevex.android.game.penpen_slider;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import app.jump.PenpenStageScene;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import server.GameServer;

/**
 * Starts MainActivity as its host would and does the host's part: an 800x500 surface (the game's base size), the
 * surface callbacks, touches in base coordinates, the UI thread's queue. The game's own thread runs the frames.
 * Use it in a test class with @Config(shadows = BitmapSurfaceViewShadow.class).
 */
public class GameHost {
  public static final int WIDTH = 800, HEIGHT = 500;
  public final ActivityController<MainActivity> controller;
  public final MainActivity activity;
  public final PenpenStageScene game;
  public final BitmapSurfaceViewShadow.BitmapHolder surface;

  public GameHost() {
    GameServer.start(443);
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
    game = ReflectionHelpers.getField(activity, "gameView");
    surface = (BitmapSurfaceViewShadow.BitmapHolder) game.getHolder();
    surface.create(WIDTH, HEIGHT);
  }

  /** The game's phase: 0/100 title, 101 stage select, 102 editor, 103 post check, 1 preview, 2 play, 3/5 result. */
  public int phase() {
    return ReflectionHelpers.getField(game, "phase");
  }

  /** Lets the game thread run for the given time while the UI thread's queue is run. */
  public void run(long millis) {
    long end = System.currentTimeMillis() + millis;
    do {
      idle(20);
    } while (System.currentTimeMillis() < end);
  }

  /** Runs until the condition holds, at most ten seconds; tells whether it held. */
  public boolean runUntil(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) return false;
      idle(20);
    }
    return true;
  }

  private void idle(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  public void tap(float x, float y) {
    touch(MotionEvent.ACTION_DOWN, x, y);
    run(100);
    touch(MotionEvent.ACTION_UP, x, y);
    run(100);
  }

  public void drag(float x1, float y1, float x2, float y2) {
    touch(MotionEvent.ACTION_DOWN, x1, y1);
    for (int i = 1; i <= 10; i++) {
      run(30);
      touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
    }
    touch(MotionEvent.ACTION_UP, x2, y2);
    run(100);
  }

  private void touch(int action, float x, float y) {
    long t = SystemClock.uptimeMillis();
    MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
    game.dispatchTouchEvent(event);
    event.recycle();
  }

  public void back() {
    activity.onBackPressed();
    run(100);
  }

  /** Writes the last frame as target/NAME.png. */
  public File shot(String name) throws Exception {
    File png = new File("target", name + ".png").getAbsoluteFile();
    png.getParentFile().mkdirs();
    Bitmap frame = surface.lastFrame();
    try (OutputStream out = new FileOutputStream(png)) {
      frame.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return png;
  }

  public void stop() {
    surface.destroy();
    controller.pause().stop().destroy();
  }
}
