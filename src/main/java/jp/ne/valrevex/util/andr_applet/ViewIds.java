/*
 * Holds view ids read from the R.id class when this class initializes; checkedMark, uncheckedMark,
 * checkedIcon and uncheckedIcon repeat the values of resourceIdA, B, E and F.
 */
package jp.ne.valrevex.util.andr_applet;

/**
 * ビューのリソースID
 * 
 */
public abstract class ViewIds {
	public static int resourceIdA = R.id.A;
	public static int resourceIdB = R.id.B;
	public static int resourceIdC = R.id.C;
	public static int resourceIdD = R.id.D;
	public static int resourceIdE = R.id.E;
	public static int resourceIdF = R.id.F;
	public static int resourceIdG = R.id.G;
	public static int resourceIdH = R.id.H;
	public static int checkedMark = R.id.A;
	public static int uncheckedMark = R.id.B;
	public static int checkedIcon = R.id.E;
	public static int uncheckedIcon = R.id.F;
}
