package app.jump;

/**
 * Holds the view id of the ad container (ad_place).
 */
public abstract class MiscIds {
    public static int adPlace = 2131230833;
}
