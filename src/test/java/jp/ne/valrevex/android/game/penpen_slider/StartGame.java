package jp.ne.valrevex.android.game.penpen_slider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the game as its host would and plays the steps given in -Dsteps, separated by ';':
 * wait MS, tap X Y, drag X1 Y1 X2 Y2, back, shot NAME (a PNG under target/), and on the dialog or dialog activity in
 * front: type N TEXT (into its Nth text field), press LABEL (its button). Coordinates are the game's (800x500). Each
 * intent the game sends is printed with the host's answer, and each toast it shows with its text. Surefire's default
 * includes leave it out of a plain `mvn test`: run it with
 * mvn -q test -Dtest=StartGame -Dsteps="wait 2000; shot title"
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = BitmapSurfaceViewShadow.class)
public class StartGame {
  @Test
  public void play() throws Exception {
    GameHost host = new GameHost();
    int answered = 0;
    for (String step : System.getProperty("steps", "wait 2000; shot title").split(";")) {
      // w holds the arguments. text keeps the rest of the line whole: "type 1 hello world" gives
      // text[2] "hello world", and "press Sign in" gives text[1] "Sign in".
      String[] w = step.trim().split("\\s+"), text = step.trim().split("\\s+", w[0].equals("type") ? 3 : 2);
      switch (w[0]) {
        case "wait": host.run(Long.parseLong(w[1])); break;
        case "tap": host.tap(Float.parseFloat(w[1]), Float.parseFloat(w[2])); break;
        case "drag": host.drag(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]), Float.parseFloat(w[4])); break;
        case "back": host.back(); break;
        // Typing with no text enters an empty string.
        case "type": host.type(Integer.parseInt(w[1]), text.length > 2 ? text[2] : ""); break;
        case "press": host.press(text[1]); break;
        // Prints the phase along with the PNG's path.
        case "shot": System.out.println("StartGame: phase " + host.phase() + ", shot " + host.shot(w[1])); break;
        default: throw new IllegalArgumentException("unknown step: " + step);
      }
      while (answered < host.answers.size()) System.out.println("StartGame: " + host.answers.get(answered++));
    }
    host.stop();
  }
}
