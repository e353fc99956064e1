package jp.ne.valrevex.android.game.penpen_slider;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import app.jump.PenpenStageScene;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import server.GameServer;

/**
 * Starts MainActivity as its host would and does the host's part: an 800x500 surface (the game's base size), the
 * surface callbacks, touches in base coordinates, the UI thread's queue, and what the game opens: its own activities,
 * its dialogs, the intents it sends. The game's own thread runs the frames.
 * Use it in a test class with @Config(shadows = BitmapSurfaceViewShadow.class).
 */
public class GameHost {
  /**
   * The game's base size. The surface has this size, so touches go in unscaled.
   */
  public static final int WIDTH = 800, HEIGHT = 500;
  public final ActivityController<MainActivity> controller;
  public final MainActivity activity;
  public final PenpenStageScene game;
  public final BitmapSurfaceViewShadow.BitmapHolder surface;
  /** Every intent the game sent, in order; the host's answer to each, and each toast's text, in order. */
  public final List<Intent> sent = new ArrayList<>();
  public final List<String> answers = new ArrayList<>();
  private int toasts;
  /** The game's own activities opened over it, the last in front. */
  private final Deque<ActivityController<? extends Activity>> opened = new ArrayDeque<>();

  public GameHost() {
    GameServer.start(443);
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
    game = ReflectionHelpers.getField(activity, "gameView");
    // Is a BitmapHolder only when BitmapSurfaceViewShadow is in the test's config.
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
    // do-while, so even 0 ms lets the queue and the host run once.
    do {
      // The game thread gets real time to sleep through, and the main looper's clock moves by the
      // same 20 ms.
      idle(20);
    } while (System.currentTimeMillis() < end);
  }

  /** Runs until the condition holds, at most ten seconds; tells whether it held. */
  public boolean runUntil(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 10000;
    // The condition is checked first, so one that already holds returns at once.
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
      // Keeps the interrupt flag for the caller.
      Thread.currentThread().interrupt();
    }
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    host();
  }

  /**
   * Does what Android does with the intents the game sent: an activity of the manifest is started from its intent and
   * is in front (the game paused behind it) until it finishes; MainActivity's singleTask brings the running game back
   * to the front, closing what is over it. Other intents (a share, a link, a mail) go to other apps: recorded only.
   * A toast is shown for a moment over whatever is in front: its text is recorded.
   */
  private void host() {
    for (Intent intent; (intent = shadowOf(activity.getApplication()).getNextStartedActivity()) != null; ) {
      sent.add(intent);
      // An intent with no component is never resolved; it counts as sent to another app.
      ActivityInfo info = intent.getComponent() == null ? null : intent.resolveActivityInfo(activity.getPackageManager(), 0);
      if (info == null) {
        answers.add("sends " + intent.getAction() + (intent.getData() == null ? "" : " " + intent.getData())
            + (intent.getExtras() == null ? "" : " " + intent.getExtras()));
      } else if (info.name.equals(activity.getClass().getName()) && info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
        answers.add("back to the running " + info.name);
        // Only marked finishing here; the loop below pops and destroys them.
        for (ActivityController<? extends Activity> c : opened) c.get().finish();
      } else {
        answers.add("opens " + info.name);
        // The game pauses only when the first activity opens over it.
        if (opened.isEmpty()) controller.pause();
        Class<? extends Activity> type = ReflectionHelpers.loadClass(getClass().getClassLoader(), info.name).asSubclass(Activity.class);
        opened.push(Robolectric.buildActivity(type, intent).setup());
      }
    }
    List<Toast> shown = shadowOf(activity.getApplication()).getShownToasts();
    while (toasts < shown.size()) answers.add("shows a toast: " + ReflectionHelpers.getField(shadowOf(shown.get(toasts++)), "text"));
    // Only finished ones at the front are closed. One under an open activity waits until that one
    // finishes.
    while (!opened.isEmpty() && opened.peek().get().isFinishing()) {
      opened.pop().pause().stop().destroy();
      // The game resumes once nothing is over it.
      if (opened.isEmpty()) controller.resume();
    }
  }

  /** The game's own activity in front of it, or null. */
  public Activity opened() {
    return opened.isEmpty() ? null : opened.peek().get();
  }

  /** The windows over the game, the front one last: the opened activities, then a showing dialog. */
  private List<Window> windows() {
    List<Window> windows = new ArrayList<>();
    // push adds at the head, so walking from the tail puts the oldest first and the front last.
    opened.descendingIterator().forEachRemaining(c -> windows.add(c.get().getWindow()));
    List<Dialog> dialogs = ShadowDialog.getShownDialogs();
    // Only the newest showing dialog is taken.
    for (int i = dialogs.size() - 1; i >= 0; i--) {
      if (dialogs.get(i).isShowing()) {
        windows.add(dialogs.get(i).getWindow());
        break;
      }
    }
    return windows;
  }

  /** The views of the window in front, depth first. */
  private List<View> frontViews() {
    List<Window> windows = windows();
    if (windows.isEmpty()) throw new IllegalStateException("no dialog or activity is in front of the game");
    List<View> views = new ArrayList<>();
    collect(windows.get(windows.size() - 1).getDecorView(), views);
    return views;
  }

  private static void collect(View v, List<View> views) {
    views.add(v);
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
      collect(((ViewGroup) v).getChildAt(i), views);
    }
  }

  /** Puts text into the n-th text field (from 1) of what is in front. */
  public void type(int n, String text) {
    // n counts from 1, so skip n - 1 fields.
    frontViews().stream().filter(v -> v instanceof EditText).skip(n - 1).findFirst()
        .map(v -> (EditText) v).orElseThrow(() -> new IllegalArgumentException("no text field " + n)).setText(text);
    run(100);
  }

  /** Clicks the button of what is in front that shows the label (as its shot shows it, in any case). */
  public void press(String label) {
    frontViews().stream().filter(v -> v instanceof Button && ((Button) v).getText().toString().equalsIgnoreCase(label))
        .findFirst().orElseThrow(() -> new IllegalArgumentException("no button " + label)).performClick();
    run(100);
  }

  public void tap(float x, float y) {
    touch(MotionEvent.ACTION_DOWN, x, y);
    // Down and up 100 ms apart, so the game thread sees the press before the release.
    run(100);
    touch(MotionEvent.ACTION_UP, x, y);
    run(100);
  }

  public void drag(float x1, float y1, float x2, float y2) {
    touch(MotionEvent.ACTION_DOWN, x1, y1);
    // Ten even moves, 30 ms apart: from x 0 to 100 each move is 10.
    for (int i = 1; i <= 10; i++) {
      run(30);
      touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
    }
    touch(MotionEvent.ACTION_UP, x2, y2);
    run(100);
  }

  private void touch(int action, float x, float y) {
    long t = SystemClock.uptimeMillis();
    // The event starts and happens at the same time, with no meta keys.
    MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
    game.dispatchTouchEvent(event);
    event.recycle();
  }

  public void back() {
    activity.onBackPressed();
    run(100);
  }

  /** Writes the last frame, with the windows over the game drawn on it, as target/NAME.png. */
  public File shot(String name) throws Exception {
    File png = new File("target", name + ".png").getAbsoluteFile();
    png.getParentFile().mkdirs();
    Bitmap frame = surface.lastFrame();
    Canvas canvas = new Canvas(frame);
    for (Window w : windows()) {
      WindowManager.LayoutParams a = w.getAttributes();
      // The dim goes under the window. A dimAmount of 0.5 gives alpha 127.
      if ((a.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) canvas.drawARGB((int) (a.dimAmount * 255), 0, 0, 0);
      View v = w.getDecorView();
      // Floating windows such as dialogs wrap their content; others fill 800x500.
      int mode = w.isFloating() ? MeasureSpec.AT_MOST : MeasureSpec.EXACTLY;
      v.measure(MeasureSpec.makeMeasureSpec(WIDTH, mode), MeasureSpec.makeMeasureSpec(HEIGHT, mode));
      v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
      canvas.save();
      // Centred: a 400x200 dialog is drawn at 200,150.
      canvas.translate((WIDTH - v.getWidth()) / 2f, (HEIGHT - v.getHeight()) / 2f);
      v.draw(canvas);
      canvas.restore();
    }
    try (OutputStream out = new FileOutputStream(png)) {
      frame.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return png;
  }

  public void stop() {
    // The surface goes first, so its callbacks run while the activity is still alive.
    surface.destroy();
    controller.pause().stop().destroy();
  }
}
