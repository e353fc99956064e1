/*
 * Opens the save/load dialog activity and passes it intent extras: the mode chosen at
 * construction, the admin URL, the game's app id and the platform-limited flag. saveOrCancel with
 * true opens the dialog in whichever mode was set, load included; with false it runs the empty
 * onCancel hook.
 */
package jp.ne.valrevex.util.andr_applet.game;

import android.app.Activity;
import android.content.Intent;

import jp.ne.valrevex.util.andr_applet.AppContext;

/**
 * セーブデータのロード、セーブ用パネルを開く
 *
 */
public class SaveLoadLauncher {

    /**
     * セーブするのかロードするのか
     */
    private boolean save;
    /**
     * Defaults to false until setPlatformLimited is called, which must happen before the dialog
     * opens for the value to reach its extras.
     */
    private boolean platformLimited;
    private String adminUrl;

    /*
     * キャンセル時の処理
     */
    public void onCancel() {

    }

    /**
     * セーブ・ロード用ダイアログを表示
     *
     * @param activity 現在のアクティビティ
     */
    public void startSaveLoadDialog(Activity activity) {
        Intent intent = new Intent("jp.ne.valrevex.SaveLoadDialog");
        String packageName = activity.getApplicationContext().getPackageName();
        intent.setClassName(packageName, "jp.ne.valrevex.util.andr_applet.game.SaveLoadDialogActivity");
        intent.putExtra("activityClass", activity.getApplicationContext().getPackageName() + ".MainActivity");
        intent.putExtra("adminUserUrl", adminUrl);
        intent.putExtra("gameId", AppContext.getGame().getAppId());
        intent.putExtra("isSave", save);
        intent.putExtra("isPlatformLimited", platformLimited);
        activity.startActivity(intent);

    }

    public void setPlatformLimited(boolean platformLimited) {
        this.platformLimited = platformLimited;
    }

    public void saveOrCancel(boolean doSave) {
        if (doSave) {
            Activity activity = AppContext.getGame().getActivity();
            startSaveLoadDialog(activity);
        } else {
            onCancel();
        }
    }

    public SaveLoadLauncher(boolean save, String adminUrl) {
        this.save = save;
        this.adminUrl = adminUrl;
    }

}
