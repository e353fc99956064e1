/*
 * Holds one mutable static layout resource id.
 */
package app.jump;

public abstract class LayoutIds {
    public static int layoutId = 2131427356;
}
