/*
 * Declares an empty abstract class with no fields or methods of its own.
 */
package jp.ne.valrevex.util.andr_applet;

public abstract class BaseMarker
{
}
