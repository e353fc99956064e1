/*
 * Replaces SurfaceView's holder so the game draws into an in-memory ARGB bitmap that tests can
 * read back. A test must call create before the game can draw: until then lockCanvas returns null
 * and the surface frame is empty. Each post keeps an immutable snapshot of the surface, and
 * lastFrame hands out a mutable copy of it, so a reader may draw on its copy without touching
 * later posts. Callbacks are fired only from create and destroy; the other holder settings are
 * ignored.
 */
package jp.ne.valrevex.android.game.penpen_slider;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.concurrent.CopyOnWriteArrayList;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part of a SurfaceView, which Robolectric leaves out: a surface whose canvas draws into a bitmap,
 * and the created/changed/destroyed callbacks.
 */
@Implements(SurfaceView.class)
public class BitmapSurfaceViewShadow extends ShadowSurfaceView {
  /**
   * One holder per shadowed view; getHolder hands out the same instance every time.
   */
  private final BitmapHolder holder = new BitmapHolder();

  @Implementation
  @Override
  protected SurfaceHolder getHolder() {
    return holder;
  }

  public static class BitmapHolder implements SurfaceHolder {
    /**
     * A copy-on-write list lets callbacks be added or removed while create or destroy is iterating
     * over them.
     */
    private final CopyOnWriteArrayList<Callback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * The bitmap every canvas draws into, replaced by each create.
     */
    private Bitmap surface;
    /**
     * Snapshot of the surface at the last post, guarded by the holder's lock together with
     * lastFrame.
     */
    private Bitmap posted;

    /** Sizes the surface and calls surfaceCreated and surfaceChanged, as the system does. */
    public void create(int width, int height) {
      // A new create discards whatever was drawn before.
      surface = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      for (Callback cb : callbacks) cb.surfaceCreated(this);
      // RGBA_8888 is reported to match the ARGB_8888 bitmap's four bytes per pixel.
      for (Callback cb : callbacks) cb.surfaceChanged(this, PixelFormat.RGBA_8888, width, height);
    }

    public void destroy() {
      for (Callback cb : callbacks) cb.surfaceDestroyed(this);
    }

    /** A copy of the last posted frame, or null before the first. */
    public synchronized Bitmap lastFrame() {
      // A mutable copy, so a caller can draw over it while posted stays as it was.
      return posted == null ? null : posted.copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * Each canvas wraps the same bitmap, so drawing persists between frames until drawn over.
     */
    @Override public Canvas lockCanvas() { return surface == null ? null : new Canvas(surface); }
    /**
     * The dirty rectangle is ignored; the whole surface is always available.
     */
    @Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
    @Override public Canvas lockHardwareCanvas() { return lockCanvas(); }
    @Override public synchronized void unlockCanvasAndPost(Canvas canvas) {
      // An immutable copy taken under the same lock lastFrame uses, so the reading thread sees a
      // complete frame.
      posted = surface.copy(Bitmap.Config.ARGB_8888, false);
    }
    @Override public Rect getSurfaceFrame() {
      // An empty rectangle before create.
      return surface == null ? new Rect() : new Rect(0, 0, surface.getWidth(), surface.getHeight());
    }
    @Override public void addCallback(Callback callback) { callbacks.add(callback); }
    @Override public void removeCallback(Callback callback) { callbacks.remove(callback); }
    @Override public boolean isCreating() { return false; }
    @Override public void setType(int type) {}
    @Override public void setFixedSize(int width, int height) {}
    @Override public void setSizeFromLayout() {}
    @Override public void setFormat(int format) {}
    @Override public void setKeepScreenOn(boolean screenOn) {}
    @Override public Surface getSurface() { return null; }
  }
}
