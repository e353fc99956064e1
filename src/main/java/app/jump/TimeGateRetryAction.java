/*
 * Works like the time gate click, but first stops the background music. Inside the 6- or 7-minute
 * window from sessionStart it moves the game to phase 101. Otherwise it restarts the window at now
 * and requests action 4.
 */
package app.jump;

import jp.ne.valrevex.util.andr_applet.AppContext;
import jp.ne.valrevex.util.andr_applet.ClickListener;
import jp.ne.valrevex.util.andr_applet.Stopwatch;

class TimeGateRetryAction implements ClickListener {

    @Override
    public void onClick() {
        AppContext.getBgmPlayer().stop();
        Stopwatch time = new Stopwatch();
        long now = time.now();
        PenpenStageScene game = (PenpenStageScene) AppContext.getGame();
        int limit = AppContext.getCommonText().getRawString("lang").equals("ja") ? 6 : 7;
        // Both ends are checked: now must not be before sessionStart, and at most limit minutes
        // (360000 or 420000 ms) may have passed.
        if ((now >= PenpenStageScene.sessionStart) && (limit * 60 * 1000 >= now - PenpenStageScene.sessionStart)) {
            game.setNextPhase(101);
        } else {
            PenpenStageScene.sessionStart = now;
            game.requestAction(4);
        }
    }

}
