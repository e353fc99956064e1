/*
 * On click, checks whether sessionStart falls within the last 6 minutes when the lang text is ja,
 * or 7 minutes otherwise. Inside that window the game moves to phase 1. Outside it the window
 * restarts at now and action 3 is requested.
 */
package app.jump;

import jp.ne.valrevex.util.andr_applet.AppContext;
import jp.ne.valrevex.util.andr_applet.ClickListener;
import jp.ne.valrevex.util.andr_applet.Stopwatch;

class TimeGateAction implements ClickListener {

    @Override
    public void onClick() {
        Stopwatch time = new Stopwatch();
        long now = time.now();
        PenpenStageScene game = (PenpenStageScene) AppContext.getGame();
        int limit = AppContext.getCommonText().getRawString("lang").equals("ja") ? 6 : 7;
        // For example, a limit of 7 allows 420000 ms. A sessionStart later than now also fails the
        // check and resets the window.
        if ((now >= PenpenStageScene.sessionStart) && (limit * 60 * 1000 >= now - PenpenStageScene.sessionStart)) {
            game.setNextPhase(1);
        } else {
            PenpenStageScene.sessionStart = now;
            game.requestAction(3);
        }

    }

}
