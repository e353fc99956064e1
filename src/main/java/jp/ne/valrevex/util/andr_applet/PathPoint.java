/*
 * Holds integer coordinates set once in the constructor and read through two getters.
 */
package jp.ne.valrevex.util.andr_applet;

/**
 * An immutable point.
 */
public class PathPoint {
	private final int x;
	private final int y;

	public PathPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
