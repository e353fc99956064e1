package app.jump;

/**
 * Holds a single resource number for the application.
 */
public abstract class MiscIds {
    public static int iconId = 2131230833;
}
