/*
 * Keeps scenes in a list whose last entry is the front scene. Touch, key, paint and update events
 * go only to that front scene, while resize reaches every scene. pushScene and removeScene switch
 * which scene is active so only the front one shows its widgets, and removeDisposedScenes drops
 * scenes that have disposed themselves. Exceptions thrown by a scene are caught; key handling, the
 * disposed-scene check and removeDisposedScenes log them, the other methods drop them silently.
 */
package app.billing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.ne.valrevex.util.andr_applet.AppContext;
import jp.ne.valrevex.util.andr_applet.GraphicsContext;

/**
 * シーンのスタック 最後に追加された(最後の)シーンが表(active)、その他のシーンは裏(non-active)
 */
public class SceneStack {

    protected List scenes = Collections.synchronizedList(new ArrayList());

    public void disposeAll() {
        try {
            // A single try wraps the loop, so a failing dispose stops disposal of the scenes below
            // it, but the list is still cleared afterwards.
            for (int i = scenes.size() - 1; i >= 0; i--) {
                if (!((Scene) scenes.get(i)).isDisposed()) {
                    ((Scene) scenes.get(i)).dispose();
                }
            }
        } catch (Exception e) {
        }
        scenes.clear();
    }

    /**
     * 現在のシーンを返す
     *
     * @return Scene
     */
    public Scene currentScene() {
        // Null when the stack is empty, so callers must check before using the result.
        if (scenes.size() == 0) {
            return null;
        }
        return (Scene) scenes.get(scenes.size() - 1);
    }

    public boolean hasScenes() {
        return scenes.size() != 0;
    }

    public boolean hasDisposedScene() {
        try {
            for (int i = scenes.size() - 1; i >= 0; i--) {
                if (((Scene) scenes.get(i)).isDisposed()) {
                    return true;
                }
            }
        } catch (Exception e) {
            AppContext.getGame().logError(e);
        }
        return false;
    }

    public boolean dispatchDrag(double xx, double yy) {
        if (scenes.size() == 0) {
            return false;
        }
        try {
            Scene scene = (Scene) scenes.get(scenes.size() - 1);
            return scene.onDrag(xx, yy);
        } catch (Exception e) {
        }
        return false;
    }

    public boolean dispatchDragButton(double xx, double yy, int pid) {
        if (scenes.size() == 0) {
            return false;
        }
        try {
            Scene scene = (Scene) scenes.get(scenes.size() - 1);
            return scene.onDragButton(xx, yy, pid);
        } catch (Exception e) {
        }
        return false;
    }

    public boolean dispatchPress(double px, double py, int pid) {
        if (scenes.size() == 0) {
            return false;
        }
        try {
            Scene scene = (Scene) scenes.get(scenes.size() - 1);
            // The front scene's answer is returned as is; an exception in it gives false.
            return scene.onPress(px, py, pid);
        } catch (Exception e) {
        }
        return false;
    }

    public boolean dispatchRelease(double rx, double ry, int pid) {
        if (scenes.size() == 0) {
            return false;
        }
        try {
            Scene scene = (Scene) scenes.get(scenes.size() - 1);
            return scene.onRelease(rx, ry, pid);
        } catch (Exception e) {
        }
        return false;
    }

    public boolean dispatchKey(int keyCode) {
        if (scenes.size() == 0) {
            return false;
        }
        try {
            Scene scene = (Scene) scenes.get(scenes.size() - 1);
            return scene.onKey(keyCode);
        } catch (Exception e) {
            AppContext.getGame().logError(e);
        }
        return false;
    }

    public void dispatchPaint(GraphicsContext g) {
        if (scenes.size() == 0) {
            return;
        }
        try {
            Scene scene = (Scene) scenes.get(scenes.size() - 1);
            scene.paint(g);
        } catch (Exception e) {
        }
    }

    /**
     * シーンを削除
     */
    public boolean removeScene(Scene scene) {
        for (int i = scenes.size() - 1; i >= 0; i--) {
            try {
                if ((Scene) scenes.get(i) == scene) {
                    // Only removing the front scene brings another forward: from [A, B, C],
                    // removing C activates B, while removing B leaves C active. Removing the only
                    // scene activates nothing.
                    if (i == scenes.size() - 1 && i > 0) {
                        // 一つ下のシーンをアクティブに変更
                        ((Scene) scenes.get(i - 1)).setActive(true);
                    }
                    // Deactivating the removed scene hides its widgets before it leaves the list.
                    scene.setActive(false);
                    scenes.remove(i);
                    return true;
                }

            } catch (Exception e) {
            }
        }
        return false;
    }

    public void removeDisposedScenes() {
        try {
            for (int i = scenes.size() - 1; i >= 0; i--) {
                if (((Scene) scenes.get(i)).isDisposed()) {
                    scenes.remove(i);
                }
            }
            // Re-activates whatever is now in front; if it was already active, Scene.setActive
            // returns early and nothing changes.
            if (scenes.size() != 0) {
                ((Scene) scenes.get(scenes.size() - 1)).setActive(true);
            }
        } catch (Exception e) {
            AppContext.getGame().logError(e);
        }
    }

    public void dispatchResize(int newWidth, int newHeight) {
        try {
            // Unlike the other dispatchers, this reaches every scene, not just the front one, so
            // covered scenes have the right size when they return.
            for (int i = scenes.size() - 1; i >= 0; i--) {
                ((Scene) scenes.get(i)).resize(newWidth, newHeight);
            }
        } catch (Exception e) {
        }
    }

    public void resize(int newWidth, int newHeight) {
        dispatchResize(newWidth, newHeight);
    }

    public void dispatchUpdate() {
        if (scenes.size() == 0) {
            return;
        }
        try {
            Scene scene = (Scene) scenes.get(scenes.size() - 1);
            scene.update();
        } catch (Exception e) {
        }
    }

    public void pushScene(Scene scene) {
        // The old front scene is deactivated first, so its visible widgets are recorded and hidden
        // before the new scene's are shown.
        if (scenes.size() != 0) {
            ((Scene) scenes.get(scenes.size() - 1)).setActive(false);
        }
        scene.setActive(true);
        scenes.add(scene);
    }

}
