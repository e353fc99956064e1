/*
 * Reads the stored user id and decrypted password from the game's saved strings, and opens the
 * login-info dialog activity when a new player needs one; otherwise the empty onCancel hook runs.
 * The cancel and login click listeners are static, so setting them on any instance replaces them
 * for every instance and for code that reads them through the static getters.
 */
package jp.ne.valrevex.util.andr_applet.game;

import android.app.Activity;
import android.content.Intent;

import jp.ne.valrevex.util.andr_applet.AppContext;
import jp.ne.valrevex.util.andr_applet.ClickListener;
import jp.ne.valrevex.util.andr_applet.PasswordCipher;

/**
 *
 * ログイン情報の取得とログイン情報ダイアログの起動を扱うクラス
 */
public class GameContext {

    private static ClickListener cancelListener;
    private static ClickListener loginListener;

    public static ClickListener getCancelListener() {
        return cancelListener;
    }

    public static ClickListener getLoginListener() {
        return loginListener;
    }

    /*
     * ログイン情報ダイアログを開かない場合の処理
     */
    public void onCancel() {

    }
    
    /**
     *  
     * @return 保存されている暗号化パスワードを復号したもの
     */
    public String getPassword() {
    	// Returns whatever PasswordCipher.decrypt yields for the saved value, including when
    	// nothing was saved under this key and the default null comes back.
    	String cryptedPassword = AppContext.getGame().loadString("password", null);
        return PasswordCipher.decrypt(cryptedPassword);
    }

    public String getUserId() {
        return AppContext.getGame().loadString("user_id", null);
    }

    /**
     * ログイン情報ダイアログを表示
     *
     * @param activity 現在のアクティビティ
     */
    public void startLoginDialog(Activity activity) {
        Intent intent = new Intent("jp.ne.valrevex.LoginInfoDialog");
        String packageName = activity.getApplicationContext().getPackageName();
        // The explicit class name in the app's own package picks the target activity, and the
        // extra names that package's MainActivity.
        intent.setClassName(packageName, "jp.ne.valrevex.util.andr_applet.game.LoginInfoDialogActivity");
        intent.putExtra("activityClass", activity.getApplicationContext().getPackageName() + ".MainActivity");
        activity.startActivity(intent);
    }

    public void setCancelListener(ClickListener listener) {
        GameContext.cancelListener = listener;
    }

    public void setLoginListener(ClickListener listener) {
        GameContext.loginListener = listener;
    }

    public void loginOrCancel(boolean newPlayer) {
        if (newPlayer) {
            Activity activity = AppContext.getGame().getActivity();
            startLoginDialog(activity);
        } else {
            onCancel();
        }
    }

}
