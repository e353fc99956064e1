/*
 * Holds one public static int, resourceId, which is not final, so any code may read or reassign
 * it.
 */
package resources;

public abstract class ResourceIds {
    public static int resourceId = 2131624016;
}
