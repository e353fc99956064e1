/*
 * Two int ids held in public, non-final static fields, so any code can reassign them.
 */
package jp.ne.valrevex.util.andr_applet;

public abstract class LayoutIds
{
	public static int resourceIdFirst = 2131427361;
	public static int resourceIdSecond = 2131427362;
}
