/*
 * Click handler that asks the current game, cast to PenpenStageScene, to run action 2.
 */
package app.jump;

import jp.ne.valrevex.util.andr_applet.AppContext;
import jp.ne.valrevex.util.andr_applet.ClickListener;

class PhaseTwoAction implements ClickListener {

    @Override
    public void onClick() {
        PenpenStageScene game = (PenpenStageScene) AppContext.getGame();
        game.requestAction(2);
    }

}
