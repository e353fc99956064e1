/*
 * Shows a login form built in code, checks the entered user id and password, stores them in the
 * game settings, then closes itself and starts the activity class named in the launching intent.
 * onCreate reads that class name and fills both fields from the saved settings, decoding the
 * stored password, and onClick handles the register, cancel and OK buttons. On cancel or a
 * successful OK, launchNextActivity runs before the matching GameContext listener fires. The next
 * activity gets an "ok" extra that tells whether the login went through.
 */
package jp.ne.valrevex.util.andr_applet.game;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import jp.ne.valrevex.util.andr_applet.AppContext;
import jp.ne.valrevex.util.andr_applet.AppInitializer;
import jp.ne.valrevex.util.andr_applet.ClickListener;
import jp.ne.valrevex.util.andr_applet.PasswordCipher;
import jp.ne.valrevex.util.andr_applet.StringIds;

public class LoginInfoDialogActivity extends Activity implements OnClickListener {

	private TextView messageView;
	private String nextActivityClass;
	private EditText userIdField;
	private EditText passwordField;
	private Button loginButton;
	private Button registerButton;
	private Button closeButton;
	/**
	 * Stays false until every check in onClick passes; it is sent as the "ok" extra, so cancelling
	 * reports false.
	 */
	private boolean loginSucceeded;

	/**
	 * finish comes first so this dialog closes; a failed class lookup is caught, leaving cls null
	 * when nextActivityClass names no class or was never set.
	 */
	public void launchNextActivity(){
		finish();
		Class cls = null;
		try{
			cls = Class.forName(nextActivityClass);
		}catch(Exception e){
		}
		Intent it = new Intent(getApplicationContext(),cls);
		it.putExtra("ok",loginSucceeded);
		startActivity(it);
	}

	@Override
	public void onClick(View v) {
		Resources res = getApplicationContext().getResources();
		// Register only opens the game's registration URL and leaves the dialog open and the
		// settings untouched.
		if (v == registerButton){
			//URL
			String url = AppContext.getGame().getRegisterUserUrl();
			AppInitializer.openUrlInActivity(url,this);
			return;
		}
		if (v == closeButton){
			launchNextActivity();
			ClickListener closeListener = GameContext.getCancelListener();
			if (closeListener != null){
				closeListener.onClick();
			}
			return;
		}
		//OK
		String uid = userIdField.getText().toString();
		// Checks run in this order: empty id, multi-byte characters in either field, http or https
		// text in the id, an all-space id, then the lengths. The first failure shows its message
		// and returns with nothing saved.
		String pwd = passwordField.getText().toString();
		//ID
		if(uid == null || uid.length() == 0 ){
			messageView.setText(res.getString(StringIds.errorUserIdEmpty));
			return;	//入力誤り
		}
		//2バイトコードチェック
		if(PasswordCipher.hasMultiByteChar(uid) || PasswordCipher.hasMultiByteChar(pwd)){
			messageView.setText(res.getString(StringIds.errorMultiByte));
			return;	//入力誤り
		}

		//アドレスチェック
		if( (uid.indexOf("ttp://") != -1)
			|| (uid.indexOf("ttps://") != -1) ){
			messageView.setText(res.getString(StringIds.errorUserIdUrl));
			return;	//入力誤り
		}

		// Walks the id, clearing onlySpaces at the first character that is not a plain space,
		// while checkBuf collects the same characters; "   " fails with the blank message but " a
		// " passes.
		int len = uid.length();
		StringBuffer checkBuf = new StringBuffer();
		boolean onlySpaces = true;
		for(int i = 0; i < len; i++){
			char ch = uid.charAt(i);
			if(ch != ' ')onlySpaces = false;
			checkBuf.append(ch);
		}
		if(onlySpaces){
			messageView.setText(res.getString(StringIds.errorUserIdBlank));
			return;	//入力誤り
		}
		uid = checkBuf.toString();
		//文字数チェック
		if(16 < uid.length()){
			messageView.setText(res.getString(StringIds.errorUserIdTooLong));
			return;	//入力誤り
		}
		// Ids and passwords may each be at most 16 characters, so 17 fails; an empty password
		// passes.
		if(16 < pwd.length()){
			messageView.setText(res.getString(StringIds.errorPasswordTooLong));
			return;	//入力誤り
		}
		// The password is stored in encoded form and the settings are flushed before the dialog
		// closes; onCreate decrypts this stored form to prefill the field.
		AppContext.getGame().putSetting( "user_id", uid);
		AppContext.getGame().putSetting( "password", PasswordCipher.encode(pwd) );
		AppContext.getGame().flushSettings();

		// Set before launchNextActivity, which reads it for the "ok" extra.
		loginSucceeded = true;
		launchNextActivity();
		ClickListener loginListener = GameContext.getLoginListener();
		if (loginListener != null){
			loginListener.onClick();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		Intent it = getIntent();
		// Only an intent with this action supplies the next activity class; otherwise
		// nextActivityClass stays null.
		if (it.getAction().equals("jp.ne.valrevex.LoginInfoDialog")){
			nextActivityClass = it.getStringExtra("activityClass");
		}

		//message
		messageView = new TextView(this);
		messageView.setText(StringIds.loginMessage);
		messageView.setGravity(Gravity.LEFT);
		messageView.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		//input fields
		TableLayout inputPanel = new TableLayout(this);
		inputPanel.setGravity(Gravity.CENTER_HORIZONTAL);
		//userId
		TextView labelUser = new TextView(this);
		labelUser.setText(StringIds.labelUserId);
		userIdField = new EditText(this);
		userIdField.setText(AppContext.getGame().getSetting( "user_id", ""));
		// One fixed width in pixels shared by both input fields.
		final int fieldWidth = 500;
		userIdField.setWidth(fieldWidth);
		TableRow userIdRow = new TableRow(this);
		userIdRow.setGravity(Gravity.CENTER_HORIZONTAL);
		userIdRow.addView(labelUser);
		userIdRow.addView(userIdField);
		inputPanel.addView(userIdRow,new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		TextView labelPassword = new TextView(this);
		labelPassword.setText(StringIds.labelPassword);
		passwordField = new EditText(this);
		String password = AppContext.getGame().getSetting( "password", "");
		// Prefills the field by decoding what onClick saved with PasswordCipher.encode.
		passwordField.setText(PasswordCipher.decrypt(password));
		passwordField.setWidth(fieldWidth);
		//TYPE_TEXT_VARIATION_PASSWORD
		passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		TableRow passwordRow = new TableRow(this);
		passwordRow.setGravity(Gravity.CENTER_HORIZONTAL);
		passwordRow.addView(labelPassword);
		passwordRow.addView(passwordField);
		inputPanel.addView(passwordRow,new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		//buttons
		LinearLayout buttonPanel = new LinearLayout(this);
		buttonPanel.setGravity(Gravity.CENTER_HORIZONTAL);
		loginButton = new Button(this);
		loginButton.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		loginButton.setText(StringIds.buttonOk);
		loginButton.setOnClickListener(this);
		buttonPanel.addView(loginButton);
		registerButton = new Button(this);
		registerButton.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		registerButton.setText(StringIds.buttonRegister);
		registerButton.setOnClickListener(this);
		buttonPanel.addView(registerButton);

		closeButton = new Button(this);
		closeButton.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		closeButton.setText(StringIds.buttonCancel);
		closeButton.setOnClickListener(this);
		buttonPanel.addView(closeButton);
		//top panel
		LinearLayout rootPanel = new LinearLayout(this);
		rootPanel.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		rootPanel.setGravity(Gravity.CENTER);
		rootPanel.setOrientation(LinearLayout.VERTICAL);
		rootPanel.addView(messageView);
		rootPanel.addView(inputPanel);
		rootPanel.addView(buttonPanel);
		// The root stacks message, input table and buttons vertically and centres them.
		setContentView(rootPanel);
	}


}
