/*
 * Shows a form that sends the game's settings to a remote save service or loads them back, chosen
 * by the isSave intent extra. onCreate reads the mode, game id, next activity class and admin URL
 * from the intent and builds the views; onClick checks and stores the credentials, then starts a
 * worker thread. The worker disables the toggled controls, sends a tab-separated request through
 * Downloader, and on success closes the dialog and starts the next activity; otherwise it posts a
 * status title and message to the UI. The busy flag, shared by the UI and worker threads, makes OK
 * and cancel presses do nothing while a request runs.
 */
package jp.ne.valrevex.util.andr_applet.game;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;

import jp.ne.valrevex.util.andr_applet.AppContext;
import jp.ne.valrevex.util.andr_applet.AppInitializer;
import jp.ne.valrevex.util.andr_applet.CharCodeEncoder;
import jp.ne.valrevex.util.andr_applet.Downloader;
import jp.ne.valrevex.util.andr_applet.PasswordCipher;
import jp.ne.valrevex.util.andr_applet.StringIds;

public class SaveLoadDialogActivity extends Activity implements OnClickListener {
	
	/**
	 * Created in onCreate on the UI thread, so runnables posted to it run there; the worker thread
	 * goes through it for every view change.
	 */
	private Handler uiHandler;
	private TextView messageView;
	private String nextActivityClass;
	private EditText userIdField;
	private EditText passwordField;
	private boolean saveMode;
	private Button loginButton;
	private Button registerButton;
	private Button adminButton;
	private Button closeButton;
	private String statusText;
	/**
	 * Set just before the worker starts and cleared by performSaveLoad as soon as the reply
	 * arrives.
	 */
	private boolean busy;
	private String gameId;
	private boolean platformLimited;
	private String adminUserUrl;
	/**
	 * Views switched off during a request; onCreate adds only the two fields plus the OK and
	 * cancel buttons, so register and admin stay usable.
	 */
	private ArrayList<View> toggleViews;
	private Downloader downloader;

	/**
	 * A null reply becomes "-3", the same code performSaveLoad uses for an empty reply, so callers
	 * never see null.
	 */
	private String fetchResponse(String userId, String password) {
		String requestString = buildRequestBody(userId,password);
		String response = downloader.request(requestString);
		if(response == null)response = "-3";
		return response;
	}
	


	/**
	 * Runs on the worker thread. In save mode only the exact reply "-99" counts as success; in
	 * load mode any reply containing "{" counts and is stored under "loadedData" for the next
	 * activity. Any other reply is parsed as a status number, or becomes -98 when it is not
	 * numeric, and Downloader maps that status to the title and message shown; "-5" gives status
	 * -5, while "error" gives -98.
	 */
	private void performSaveLoad(String userId, String password) {
		String response = fetchResponse(userId, password);
		int status = 0;
		busy = false;
		if( (response != null) && (!response.equals("")) ){
			if(saveMode){
				final String saveOkStatus = "-99";
				if(response.equals(saveOkStatus)){	//成功
					// On success the dialog closes and the next activity starts first; the toast
					// is posted because this method runs off the UI thread.
					launchNextActivity();
					uiHandler.post(new Runnable() {
						public void run() {
							Toast toast = Toast.makeText(
									getApplicationContext(),
									AppContext.getCommonText().getString(StringIds.messageSaved),
									Toast.LENGTH_SHORT);
							toast.show();
						}
					});
					return;
				}
			} else {
				if(response.indexOf("{") != -1){	//成功
					AppContext.putString("loadedData", response);
					launchNextActivity();
					return;
				}
			}
			try{
				status = Integer.parseInt(response);
			}catch(NumberFormatException e){
				status = -98;
			}
		} else {
			status = -3;
		}
		final String title = Downloader.getTitle(status);
		statusText = Downloader.getMessage(status);
		uiHandler.post(new Runnable() {
		  public void run() {
		    setTitle(title);
		    // statusText is a field written on the worker thread and read here once the runnable
		    // runs on the UI thread.
		    messageView.setText(statusText);
		    return;
		  }
		});
	}
	
	protected void addToggleView(View v){
		toggleViews.add(v);
	}
	/**
	 * finish comes first; a failed class lookup is caught, leaving cls null, and no result extra
	 * is attached.
	 */
	public void launchNextActivity(){
		finish();
		Class cls = null;
		try{
			cls = Class.forName(nextActivityClass);
		}catch(Exception e){
		}
		Intent it = new Intent(getApplicationContext(),cls);
		startActivity(it);
	}

	/**
	 * Builds tab-separated key=value pairs in a fixed order: com (save or load), uid, pwd,
	 * game_id, data, vd, and platform only when platformLimited. An empty password is sent empty;
	 * any other password goes through CharCodeEncoder with fixed parameters. data carries all
	 * settings URL-encoded as UTF-8 in both modes, and stays empty after the exception is reported
	 * if encoding fails. In load mode without a platform limit the request starts com=load, then
	 * uid=, pwd=, game_id=, data= and vd=null, each pair separated by a tab.
	 */
	protected String buildRequestBody(String userId, String password) {
		String encPassword;
		if(password.equals("")){
			encPassword = password;
		} else {
			encPassword = CharCodeEncoder.encode(password,17,37403);
		}
		String escapedData = "";
		try{
			escapedData = URLEncoder.encode(AppContext.getGame().getAllSettingDataString(), "UTF-8");
		}catch(Exception e){
			AppContext.getGame().reportException(e);
		}
		StringBuilder requestString = new StringBuilder();
		requestString.append("com=");
		String command = saveMode ? "save":"load";
		requestString.append(command);
		final String tab = "\t";
		requestString.append(tab);
		requestString.append("uid=");
		requestString.append(userId);
		requestString.append(tab);
		requestString.append("pwd=");
		requestString.append(encPassword);
		requestString.append(tab);

		requestString.append("game_id=");
		requestString.append(gameId);
		requestString.append(tab);

		requestString.append("data=");
		requestString.append(escapedData);
		requestString.append(tab);
		requestString.append("vd=null");
		if(platformLimited){
			requestString.append(tab);
			requestString.append("platform=A");
		}
		return requestString.toString();
	}
	/**
	 * Can be called from any thread: the loop is posted so setEnabled runs on the UI thread, and
	 * enabled is final so the runnable can capture it.
	 */
	protected void setControlsEnabled(final boolean enabled){
		uiHandler.post(new Runnable() {
		  public void run() {
		    for(int i = 0; i < toggleViews.size(); i++){
		    	toggleViews.get(i).setEnabled(enabled);
		    }
		    return;
		}});
	}
	@Override
	public void onClick(View v) {
		Resources res = getApplicationContext().getResources();
		// Register and admin both open adminUserUrl and are handled before the busy check, so they
		// still work during a request.
		if ((v == registerButton) || (v == adminButton)){
			//URL
			AppInitializer.openUrlInActivity(adminUserUrl, this);
			return;
		}
		// While a request is running, OK and cancel do nothing.
		if (busy) return;
		if (v == closeButton){
			launchNextActivity();
			return;
		}
		//OK
		String id = userIdField.getText().toString();
		// The checks below run in the same order as in the login dialog: empty id, multi-byte
		// characters, http or https text, an all-space id, then the 16-character limits. Any
		// failure shows a message and sends nothing.
		String password = passwordField.getText().toString();
		//ID
		if(id == null || id.length() == 0 ){
			messageView.setText(res.getString(StringIds.errorUserIdEmpty));
			return;	//入力誤り
		}
		//2バイトコードチェック
		if(PasswordCipher.hasMultiByteChar(id) || PasswordCipher.hasMultiByteChar(password)){
			messageView.setText(res.getString(StringIds.errorMultiByte));
			return;	//入力誤り
		}
		//アドレスチェック
		if( (id.indexOf("ttp://") != -1) 
			|| (id.indexOf("ttps://") != -1) ){
			messageView.setText(res.getString(StringIds.errorUserIdUrl));
			return;	//入力誤り
		}
		//空白チェック
		int len = id.length();
		StringBuffer checkBuf = new StringBuffer();
		boolean onlySpaces = true;
		for(int i = 0; i < len; i++){
			char ch = id.charAt(i);
			if(ch != ' ')onlySpaces = false;
			checkBuf.append(ch);
		}
		if(onlySpaces){
			messageView.setText(res.getString(StringIds.errorUserIdBlank));
			return;	//入力誤り
		}
		id = checkBuf.toString();
		//文字数チェック
		if(16 < id.length()){
			messageView.setText(res.getString(StringIds.errorUserIdTooLong));
			return;	//入力誤り
		}
		if(16 < password.length()){
			messageView.setText(res.getString(StringIds.errorPasswordTooLong));
			return;	//入力誤り
		}
		//store values
		AppContext.getGame().putSetting( "user_id", id );
		AppContext.getGame().putSetting( "password", PasswordCipher.encode(password) );
		// The id and encoded password are stored before the request is sent, so they are kept even
		// if the request fails.
		AppContext.getGame().flushSettings();
		//表示
		uiHandler.post(new Runnable() {
		  public void run() {
		    // Posted, so the title changes only after onClick has returned.
		    setTitle(res.getString(StringIds.titleConnecting));
		    return;
		  }
		});
		// Set on the UI thread before the worker starts, so a second OK press in the meantime is
		// ignored.
		busy = true;
		// The worker needs a final copy of the id because id was reassigned above and cannot be
		// captured as it is.
		final String uid = id;
		//送信
		Thread worker = new Thread() {
			public void run(){
				// The controls are switched off for the whole request and switched back on
				// afterwards, even after success when the dialog has already finished.
				setControlsEnabled(false);
				performSaveLoad(uid,password);
				setControlsEnabled(true);
			}
		};
		worker.start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		uiHandler = new Handler();
		toggleViews = new ArrayList<>();
		Intent it = getIntent();
		// Only an intent with this action supplies the extras; otherwise the dialog stays in load
		// mode, with the next class, game id and admin URL left null.
		if (it.getAction().equals("jp.ne.valrevex.SaveLoadDialog")){
			nextActivityClass = it.getStringExtra("activityClass");
			saveMode = it.getBooleanExtra("isSave",false);
			platformLimited = it.getBooleanExtra("isPlatformLimited",false);
			gameId = it.getStringExtra("gameId");
			adminUserUrl = it.getStringExtra("adminUserUrl");
		}

		// Set up once with the save service endpoint and UTF-8, then reused for every request this
		// dialog sends.
		downloader = new Downloader();
		downloader.setUrl( "https://savedata.example/soft/game/common/save_load.php" );
		downloader.setEncoding("UTF-8");

		//message
		messageView = new TextView(this);
		// The prompt depends on saveMode, so the intent has to be read before this.
		messageView.setText(saveMode ? StringIds.saveMessage : StringIds.loadMessage);
		messageView.setGravity(Gravity.LEFT);
		messageView.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		//入力フィールド
		TableLayout inputPanel = new TableLayout(this);
		inputPanel.setGravity(Gravity.CENTER_HORIZONTAL);

		//userId
		TextView labelUser = new TextView(this);
		labelUser.setText(StringIds.labelUserId);
		userIdField = new EditText(this);
		userIdField.setText(AppContext.getGame().getSetting( "user_id", ""));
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
		// Prefills the field by decoding the stored setting that onClick wrote with
		// PasswordCipher.encode.
		passwordField.setText(PasswordCipher.decrypt(password));
		passwordField.setWidth(fieldWidth);
		//TYPE_TEXT_VARIATION_PASSWORD
		passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		TableRow passwordRow = new TableRow(this);
		passwordRow.setGravity(Gravity.CENTER_HORIZONTAL);
		passwordRow.addView(labelPassword);
		passwordRow.addView(passwordField);
		inputPanel.addView(passwordRow,new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			
		//ボタン
		LinearLayout buttonPanel = new LinearLayout(this);
		buttonPanel.setGravity(Gravity.CENTER_HORIZONTAL);
		//buttons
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
		adminButton = new Button(this);
		adminButton.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		adminButton.setText(StringIds.buttonUserAdmin);
		adminButton.setOnClickListener(this);
		buttonPanel.addView(adminButton);

		closeButton = new Button(this);
		closeButton.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		closeButton.setText(StringIds.buttonCancel);
		closeButton.setOnClickListener(this);
		buttonPanel.addView(closeButton);
		//第一階層
		LinearLayout rootPanel = new LinearLayout(this);
		rootPanel.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		rootPanel.setGravity(Gravity.CENTER);
		rootPanel.setOrientation(LinearLayout.VERTICAL);
		rootPanel.addView(messageView);
		rootPanel.addView(inputPanel);
		rootPanel.addView(buttonPanel);
		setContentView(rootPanel);
		addToggleView(userIdField);
		addToggleView(passwordField);
		addToggleView(loginButton);
		addToggleView(closeButton);
	}

}
