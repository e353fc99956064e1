package jp.ne.valrevex.util.andr_applet.game;

/**
 * The world point shown at the centre of the screen.
 */
public class Camera {

	/**
	 * Both coordinates start at 0 until they are set.
	 */
	private double x;
	private double y;

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public void setX(double x) {
		this.x = x;
	}

	public void setY(double y) {
		this.y = y;
	}
}
