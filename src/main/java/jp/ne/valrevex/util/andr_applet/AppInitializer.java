/*
 * Loads raw resources of the running game by file name, either copying their bytes into a file or
 * decoding them as UTF-8 text, and opens URLs through a stored activity. Both loaders strip the
 * last extension to form the raw resource name and look it up in the app package. When no such
 * resource exists they do nothing or return null. Read errors go to the game's exception log
 * instead of to the caller. openUrl needs setActivity to have been called first, because it uses
 * the static activity field.
 */
package jp.ne.valrevex.util.andr_applet;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public abstract class AppInitializer {

    /**
     * Set by setActivity and used only by openUrl; stays null until then.
     */
    private static Activity activity = null;

    /**
     * Copies the raw resource into outputDir under its original name, replacing any existing file.
     * Example: "sample.txt" looks up raw resource "sample" and writes outputDir/sample.txt. With
     * "a.b.txt" only the last dot counts, giving the name "a.b" and the suffix ".txt". An unknown
     * name writes nothing and reports nothing.
     */
    public static void copyRawToFile(String aRawFilePath, File outputDir) {
        Context context = AppContext.getGame().getActivity().getApplicationContext();
        String resourceSuffix = "";
        String resourceId = aRawFilePath;
        if (resourceId.contains(".")) {
            int dotIndex = resourceId.lastIndexOf(".");
            resourceSuffix = resourceId.substring(resourceId.lastIndexOf("."));
            resourceId = resourceId.substring(0, dotIndex); 
        }
        Resources resources = context.getResources();
        // getIdentifier returns 0 when no raw resource has that name, and the next check treats 0
        // as not found.
        int resId = resources.getIdentifier(resourceId, "raw", context.getPackageName());
        if (resId == 0) {
            return;
        }

        InputStream resourceInputStream = null;
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        try {
            resourceInputStream = resources.openRawResource(resId);

            ByteArrayOutputStream bos = new ByteArrayOutputStream(8192);
            byte[] buf = new byte[8192];
            bis = new BufferedInputStream(resourceInputStream, 8192);
            int len;
            // read returns -1 at end of stream, which ends the loop; the whole resource is
            // buffered in memory before the output file is opened.
            while (0 < (len = bis.read(buf, 0 , 8192))) {
                bos.write(buf, 0, len);
            }
            byte[] resourceContents = bos.toByteArray();

            File outFile = new File(outputDir, resourceId + resourceSuffix);
            fos = new FileOutputStream(outFile);
            fos.write(resourceContents);

        } catch (Exception e) {
            AppContext.getGame().logException(e);
        } finally {
            // Close failures are ignored so they cannot replace the result. The output stream is
            // closed in its own try, so a failed input close still releases it.
            try {
                if (bis != null) {
                    bis.close();
                }
                if (resourceInputStream != null) {
                    resourceInputStream.close();
                }
            } catch (Exception ioe) {
                ;
            }

            try {
                if (fos != null) {
                    fos.close();
                    fos = null;
                }
            } catch (Exception ioe2) {
                ;
            }
        }
    }

    /**
     * Uses the same lookup as copyRawToFile but returns the resource decoded as UTF-8. Returns
     * null when the name has no raw resource or when reading fails, so callers must check for
     * null.
     */
    public static String readRawText(String aRawFilePath) {
        Resources resources = AppContext.getGame().getActivity().getResources();
        String resourceId = aRawFilePath;
        if (resourceId.contains(".")) {
            int dotIndex = resourceId.lastIndexOf(".");
            resourceId = resourceId.substring(0, dotIndex); 
        }
        int resId = resources.getIdentifier(resourceId, "raw", AppContext.getGame().getActivity().getPackageName());
        if (resId == 0) {
            return null;
        }
        String result = null;

        InputStream resourceInputStream = null;
        BufferedInputStream bis = null;
        try {
            resourceInputStream = resources.openRawResource(resId);

            ByteArrayOutputStream bos = new ByteArrayOutputStream(8192);
            byte[] buf = new byte[8192];
            bis = new BufferedInputStream(resourceInputStream, 8192);
            int len;
            while (0 < (len = bis.read(buf, 0 , 8192))) {
                bos.write(buf, 0, len);
            }
            byte[] resourceContents = bos.toByteArray();

            result = new String(resourceContents, "UTF-8");

        } catch (Exception e) {
            AppContext.getGame().logException(e);
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
                if (resourceInputStream != null) {
                    resourceInputStream.close();
                }
            } catch (Exception ioe) {
                ;
            }
        }
        return result;
    }

    public static void openUrl(String aUrl) {
        openUrlInActivity(aUrl, activity);
    }

    /**
     * Opens aUrl with a view intent in the given activity. When no app can handle it, it shows a
     * message dialog with the common no-browser texts instead of throwing.
     */
    public static void openUrlInActivity(String aUrl, Activity a) {
        Uri uri = Uri.parse(aUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            a.startActivity(intent);
        } catch (ActivityNotFoundException activityNotFoundException) {
            String title = AppContext.getCommonText().getRawString("title_error_no_browser");
            String message = AppContext.getCommonText().getRawString("error_no_browser");
            MessageDialog md = new MessageDialog("alert_no_browser", title, message);
            md.setShown(true);
        }
    }

    public static void setActivity(Activity a) {
        activity = a;
    }

    /**
     * Reads from raw resources, not assets, by delegating to readRawText.
     */
    public static String readAsset(String aRawFilePath) {
        return readRawText(aRawFilePath);
    }

    /**
     * Copies from raw resources by delegating to copyRawToFile.
     */
    public static void copyAsset(String aRawFilePath, File outputDir) {
        copyRawToFile(aRawFilePath, outputDir);
    }
}
