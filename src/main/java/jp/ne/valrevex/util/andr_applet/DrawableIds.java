/*
 * Two drawable ids in public, non-final static fields; TextInputWidget uses resourceIdSecond as
 * its text field background.
 */
package jp.ne.valrevex.util.andr_applet;

public abstract class DrawableIds
{
	public static int resourceIdFirst = 2131165294;
	public static int resourceIdSecond = 2131165295;
}
