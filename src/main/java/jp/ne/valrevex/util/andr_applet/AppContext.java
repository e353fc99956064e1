/*
 * Holds the app's shared services in static fields so any class can reach them without passing
 * references. Startup code calls the setters, and other classes later read the values through the
 * getters. Every getter returns null until its setter has run. Only the localized-string table is
 * ready from the start.
 */
package jp.ne.valrevex.util.andr_applet;

import sound.BgmPlayer;
import sound.SoundPlayer;
import jp.ne.valrevex.util.andr_applet.game.AbstractGameView;
import app.billing.SceneStack;

public abstract class AppContext {
    private static BgmPlayer bgmPlayer;
    private static RandomGenerator bgm;
    private static RandomGenerator se;
    private static StringResources localText;
    private static StringResources commonText;
    private static SoundPlayer soundPlayer;
    private static SettingsStore settings;
    private static AbstractGameView game;
    private static SceneStack sceneStack;
    private static GraphicsContext graphics;
    private static Timer timer;
    /**
     * Key-to-text table filled by putString and read by localize; it is the only field given a
     * value here, so it is usable before any setter runs.
     */
    private static ObjectMap strings = new ObjectMap();
    public static BgmPlayer getBgmPlayer() {
        return bgmPlayer;
    }
    /**
     * Only putString writes this table and it takes a String, so every stored value is a String
     * and the cast holds.
     */
    public static String localize(String key) {
        return (String)strings.get(key);
    }
    public static SceneStack getSceneStack() { return sceneStack; }
    /**
     * CheckBox.setImages and the WaveText constructor measure text through this context, so
     * setGraphics must run before either is used.
     */
    public static GraphicsContext getGraphics() { return graphics; }
    public static StringResources getLocalText() { return localText; }
    /**
     * MessageDialog.setShown reads its button label from here and its activity from getGame, so
     * both must be set before a dialog is shown.
     */
    public static StringResources getCommonText() { return commonText; }
    public static AbstractGameView getGame() { return game; }
    public static RandomGenerator getBgm() { return bgm; }
    public static Timer getTimer() {return timer; }
    public static SoundPlayer getSoundPlayer() { return soundPlayer;  }

    public static void putString(String key, String value) {
        strings.put(key, value);
    }
    public static void setBgmPlayer(BgmPlayer bgmPlayer) {
        AppContext.bgmPlayer = bgmPlayer;
    }
    public static void setSceneStack(SceneStack sceneStack) {
        AppContext.sceneStack = sceneStack;
    }
    public static void setGraphics(GraphicsContext graphics) {
        AppContext.graphics = graphics;
    }
    public static void setLocalText(StringResources localText) { AppContext.localText = localText; }
    public static void setCommonText(StringResources commonText) { AppContext.commonText = commonText; }
    public static void setGame(AbstractGameView game) {
        AppContext.game = game;
    }
    public static void setBgm(RandomGenerator bgm) { AppContext.bgm = bgm; }
    /**
     * The se and settings fields have setters but no getters here, so nothing in this class reads
     * them back.
     */
    public static void setSe(RandomGenerator se) { AppContext.se = se; }
    public static void setSettings(SettingsStore settings) { AppContext.settings = settings; }
    public static void setTimer(Timer  timer) { AppContext.timer = timer; }
    public static void setSoundPlayer(SoundPlayer  soundPlayer) { AppContext.soundPlayer = soundPlayer; }
}
