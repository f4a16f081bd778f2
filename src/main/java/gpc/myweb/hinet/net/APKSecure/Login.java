/*
 * Shows a lock screen that takes a PIN from an on-screen keypad or the soft keyboard and acts on
 * it according to an integer mode from the launching intent. onCreate loads preferences and the
 * stored key, attaches listener objects (each built with this activity), and maps incoming modes
 * 6, 7 and 8 to internal modes 11 to 13 or straight to the account lookup. It then calls
 * updateViews, which picks the visible panels for the current mode and ends with applyInputMode
 * and updateLayout. checkPassword compares the entry with the stored key and, on a match, unlocks,
 * moves to another mode or finishes. The mode, pin and oldPin fields are state shared with the
 * listeners, the worker threads and the handler.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gpc.myweb.hinet.net.TaskManager.API_LV_11;
import gpc.myweb.hinet.net.TaskManager.API_LV_4;
import gpc.myweb.hinet.net.TaskManager.API_LV_5;

import obvario.technique.AesCrypto;
import obvario.technique.BoxRecord;
import obvario.technique.HttpPoster;
import obvario.ui.UiStyle;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Login extends Activity {
	Activity activity = Login.this;
	final String bullet = "\u25cf";
	/**
	 * mode selects the screen. onCreate resets intent values above 10 to 0, so modes 11 to 16 are
	 * reached only when code assigns them.
	 */
	int sdkVersion = 0, mode = 0, lastMode = 0;
	/**
	 * Text size in dip for the PIN display; the email-entry modes 11 and 16 use 22 instead.
	 */
	private final int largeTextSize = 32;
	private final int padding = 8;
	String packageName = "";
	String lastInput = "";
	/**
	 * First entry of SecurityUtils.loadKeyList(). When it is null or empty, checkPassword skips
	 * all comparison and closes the screen once four characters are entered.
	 */
	String savedKey = "";
	/**
	 * Derived from savedKey by SecurityUtils.extractDigits; checkPassword also accepts an exact
	 * match with it, but only in modes 0 and 5.
	 */
	String keyDigits = "", email;
	PackageManager packageManager;
	private boolean vibrateEnabled = true;
	/**
	 * Receives progress messages 12 and 13, which migrateBoxes sends from whatever thread it runs
	 * on.
	 */
	final Handler handler = new LoginHandler(Login.this);
	ProgressDialog progressDialog = null;
	boolean hasRecovery = false;
	/**
	 * Static, so it is shared by every Login instance in the process. It is set true after a
	 * successful unlock in modes 2, 3, 5, 6 and 7 and false in mode 4. While it is true, modes 6
	 * and 7 skip the PIN prompt.
	 */
	protected static boolean unlocked=false;
	/**
	 * keyboardMode is read from "keyboard_mode" in onCreate and written back in onDestroy.
	 */
	boolean portraitLocked = false, keyboardMode=false;
	
	LinearLayout keypadPanel, mainPanel, mailSetupPanel, topPanel;
	RadioGroup mailPanel;
	RadioButton newAccountOption, existingAccountOption, noMailOption;
	Button mailOkButton, mailCancelButton, 
	button1, button2, button3, button4, button5,
	button6, button7, button8, button9, button10, enterButton;
	ImageButton recoveryButton, clearButton, keyboardSwitch;
	TextView titleText, modeText;
	ImageView iconView;
	RelativeLayout inputPanel;
	
	EditText passwordField;
	WebView webView;
	
	/**
	 * Rotation does not rebuild the screen here, so the landscape and portrait panel rules are
	 * reapplied by hand.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
        updateLayout();
    }
	
    /**
     * In landscape on a non-tablet, with the mail setup panel hidden, this hides the top panel and
     * mode text and moves the prompt into the field hint. In portrait, or while mail setup is
     * visible, it restores them and clears the hint. On a tablet in landscape it changes nothing.
     * Below SDK 4 every device counts as a non-tablet.
     */
    private void updateLayout() {
		if(Configuration.ORIENTATION_PORTRAIT!=activity.getResources().getConfiguration().orientation && mailSetupPanel.getVisibility()!=View.VISIBLE){
			boolean largeScreenDevice = false;
	    	if(sdkVersion>=4) largeScreenDevice = new API_LV_4().isTablet(activity);
	    	if(!largeScreenDevice) {
	    		topPanel.setVisibility(View.GONE);
	    		modeText.setVisibility(View.GONE);
	    		passwordField.setHint(R.string.plz_input_password);
	    	}
		} else {
    		topPanel.setVisibility(View.VISIBLE);
    		modeText.setVisibility(View.VISIBLE);
    		passwordField.setHint("");
    	}
    	
		// This runs after the orientation branch, so mode 15 (the terms page) always hides the
		// input rows, whatever the orientation.
		if(mode==15){
			modeText.setVisibility(View.GONE);
			topPanel.setVisibility(View.GONE);
			inputPanel.setVisibility(View.GONE);
		}
			
	}
    
	/**
	 * The intent extras and preferences are read before super.onCreate so the theme can be chosen
	 * first.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		if(intent!=null) {
			mode = intent.getIntExtra("mode", 0);
			packageName = intent.getStringExtra("pkg");
		}
		sdkVersion = MyApplication.sdkVersion;
		
		// setTheme and requestWindowFeature run before super.onCreate and setContentView, as
		// Android requires for them to take effect.
		if(sdkVersion>=14) setTheme(android.R.style.Theme_DeviceDefault);
		else if(sdkVersion>=11) setTheme(android.R.style.Theme_Holo);
		else setTheme(android.R.style.Theme_Black);
		
		packageManager = activity.getPackageManager();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		savedKey = SecurityUtils.loadKeyList()[0];
		email = prefs.getString("myemail", "");
		vibrateEnabled = prefs.getBoolean("enable_virbrate", true);
		keyDigits = SecurityUtils.extractDigits(savedKey);
		hasRecovery = prefs.getBoolean("has_recovery", false);
		keyboardMode = prefs.getBoolean("keyboard_mode", false);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		mainPanel = (LinearLayout) activity.findViewById(R.id.main_panel);
		button1 = (Button) activity.findViewById(R.id.Button1);
		button2 = (Button) activity.findViewById(R.id.Button2);
		button3 = (Button) activity.findViewById(R.id.Button3);
		button4 = (Button) activity.findViewById(R.id.Button4);
		button5 = (Button) activity.findViewById(R.id.Button5);
		button6 = (Button) activity.findViewById(R.id.Button6);
		button7 = (Button) activity.findViewById(R.id.Button7);
		button8 = (Button) activity.findViewById(R.id.Button8);
		button9 = (Button) activity.findViewById(R.id.Button9);
		button10 = (Button) activity.findViewById(R.id.Button10);
		recoveryButton = (ImageButton) activity.findViewById(R.id.Button11);
		clearButton = (ImageButton) activity.findViewById(R.id.Button12);
		keyboardSwitch = (ImageButton) activity.findViewById(R.id.keyboard_switch);
		inputPanel = (RelativeLayout) this.findViewById(R.id.input_panel);
		
		enterButton = (Button) activity.findViewById(R.id.Button13);
		mailOkButton = (Button) activity.findViewById(R.id.button_mail_ok);
		mailCancelButton = (Button) activity.findViewById(R.id.button_mail_cancel);
		
		webView = (WebView) activity.findViewById(R.id.webView01);
		webView.setBackgroundColor(Color.TRANSPARENT);
		if(sdkVersion>=11) new API_LV_11().setLayer(webView);
		
		keypadPanel = (LinearLayout) activity.findViewById(R.id.tableLayout1);
		mailSetupPanel = (LinearLayout) activity.findViewById(R.id.mail_setup_panel);
		topPanel = (LinearLayout) activity.findViewById(R.id.top_panel);
		mailPanel = (RadioGroup) activity.findViewById(R.id.mail_panel);
		newAccountOption = (RadioButton)activity.findViewById(R.id.radioButton1);
		existingAccountOption = (RadioButton)activity.findViewById(R.id.radioButton2);
		noMailOption = (RadioButton)activity.findViewById(R.id.radioButton3);
		
		titleText = (TextView) activity.findViewById(R.id.textView1);
		modeText = (TextView) activity.findViewById(R.id.textView2);
		passwordField = (EditText) activity.findViewById(R.id.password);
		iconView = (ImageView) activity.findViewById(R.id.imageView1);
		
		// Tags carry each key's value: 1 to 9, 0 for button10, and 11, 12 and 13 for recovery,
		// clear and enter. A single keypadListener instance serves all thirteen keys, so the tag
		// is the only per-button value attached.
		button1.setTag(1);
		button2.setTag(2);
		button3.setTag(3);
		button4.setTag(4);
		button5.setTag(5);
		button6.setTag(6);
		button7.setTag(7);
		button8.setTag(8);
		button9.setTag(9);
		button10.setTag(0);
		recoveryButton.setTag(11);
		clearButton.setTag(12);
		enterButton.setTag(13);
		
		button1.setOnClickListener(keypadListener);
		button2.setOnClickListener(keypadListener);
		button3.setOnClickListener(keypadListener);
		button4.setOnClickListener(keypadListener);
		button5.setOnClickListener(keypadListener);
		button6.setOnClickListener(keypadListener);
		button7.setOnClickListener(keypadListener);
		button8.setOnClickListener(keypadListener);
		button9.setOnClickListener(keypadListener);
		button10.setOnClickListener(keypadListener);
		recoveryButton.setOnClickListener(keypadListener);
		clearButton.setOnClickListener(keypadListener);
		enterButton.setOnClickListener(keypadListener);
		mailOkButton.setOnClickListener(loginButtonListener);
		mailCancelButton.setOnClickListener(loginButtonListener);
		keyboardSwitch.setOnClickListener(keyboardSwitchListener);
		clearButton.setOnLongClickListener(clearLongClickListener);
		
		// One listener instance is shared by all three mail options.
		DisableCheckListener checkListener = new DisableCheckListener(this);
		newAccountOption.setOnCheckedChangeListener(checkListener);
		existingAccountOption.setOnCheckedChangeListener(checkListener);
		noMailOption.setOnCheckedChangeListener(checkListener);
		
		passwordField.setOnKeyListener(enterKeyListener);
		passwordField.addTextChangedListener(new PasswordTextWatcher(this));
		
		// Internal modes cannot be requested from outside. For example, an intent carrying mode 12
		// becomes mode 0.
		if(mode>10) mode=0;
		// Mode 6 locks phones to portrait. portraitLocked is set even on tablets, where the
		// orientation is left free. If the screen is already unlocked or no key is stored, it goes
		// straight to mail setup (11) without asking for a PIN.
		if(mode==6) {
			boolean largeScreenDevice = false;
			if(sdkVersion>=4) largeScreenDevice = new API_LV_4().isTablet(activity);
	    	if(!largeScreenDevice) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    	portraitLocked = true;
			if(unlocked || savedKey==null || savedKey.length()==0) mode = 11;
		}
		
		// When unlocked or an email is saved, mode 7 skips the PIN. With a saved email it becomes
		// 12 with the existing-account option checked. Otherwise, since it is unlocked with no
		// email, it becomes 13 with the no-mail option checked. In all other cases it stays 7 and
		// asks for the PIN.
		if(mode==7) {
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    	if(unlocked || (email!=null && email.length()>0)) {
	    		if(email!=null && email.length()>0) {
	    			mode = 12;
	    			existingAccountOption.setChecked(true);
	    		}
		    	else {
		    		mode = 13;
		    		noMailOption.setChecked(true);
		    	}
	    	}
		}
		
		// Mode 8 needs a saved email and closes at once without one. If CloudBox.pin is already
		// cached, it is reused and the account lookup starts without showing the keypad. The
		// return skips updateViews in both cases.
		if(mode==8) {
			if(email==null || email.length()<=0) {
				finish();
				if(sdkVersion>=5) new API_LV_5().overridePendingTransition(activity);
				return;
			}
			if(CloudBox.pin!=null && CloudBox.pin.length()>0){
				pin = CloudBox.pin;
				startAccountInfo();
				return;
			}
		}
		
		updateViews();
	}
	
	/**
	 * Saving the keyboard choice makes the next launch open with the same input style.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("keyboard_mode", keyboardMode);
		editor.commit();
		BoxDetail.active = false;
	}

	/**
	 * Modes 11, 15 and 16 keep the field setup made by updateViews, so only the gravity is set for
	 * them. Any other mode clears the typed pin and the field. In keypad mode the field is
	 * disabled, so digits arrive only through the buttons. In keyboard mode focus is requested at
	 * once, and ShowKeyboardTask runs 100 ms later.
	 */
	void applyInputMode(boolean useKeyboard){
		if(mode==15 || mode==11 || mode==16){
			mainPanel.setGravity(Gravity.CENTER);
			return;
		}
		pin = "";
		passwordField.setText("");
		if(!useKeyboard) {
			mainPanel.setGravity(Gravity.CENTER);
			passwordField.setEnabled(false);
			keypadPanel.setVisibility(View.VISIBLE);
			passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			hideKeyboard();
		} else{
			mainPanel.setGravity(Gravity.TOP);
			passwordField.setEnabled(true);
			keypadPanel.setVisibility(View.GONE);
			passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			passwordField.postDelayed(new ShowKeyboardTask(this), 100);
			passwordField.requestFocus();
		}
	}

	/**
	 * Every view is first reset to a baseline: keypad shown, mail panels and web view hidden,
	 * field disabled, 20-character limit. Each mode then overrides parts of that. applyInputMode
	 * and updateLayout run last and can change visibility again. titles[mode] needs the
	 * password_mode array to hold at least mode+1 entries, so mode 16 needs 17.
	 */
	final void updateViews(){
		String[] titles = activity.getResources().getStringArray(R.array.password_mode);
		modeText.setText(titles[mode]);
		modeText.setVisibility(View.VISIBLE);
		inputPanel.setVisibility(View.VISIBLE);
		keypadPanel.setVisibility(View.VISIBLE);
		keyboardSwitch.setVisibility(View.VISIBLE);
		mailSetupPanel.setVisibility(View.GONE);
		recoveryButton.setVisibility(View.GONE);
		mailPanel.setVisibility(View.GONE);
		webView.setVisibility(View.GONE);
		passwordField.setEnabled(false);
		passwordField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, largeTextSize);
		passwordField.setText("");
		passwordField.setVisibility(View.VISIBLE);
		passwordField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
		// Modes 0 to 9 are PIN prompts: the recovery key is shown and enter is hidden. When a
		// package name is given, its label and icon replace the default title and icon. If the
		// lookup fails, the exception is printed and the defaults stay.
		if(mode<=9) {
				pin = "";	//reset old
				recoveryButton.setVisibility(View.VISIBLE);
				enterButton.setVisibility(View.GONE);
				titleText.setVisibility(View.VISIBLE);
				iconView.setImageResource(R.drawable.lock_white1);
				
				if(mode==2) titleText.setText(R.string.app_box);
				else titleText.setText(R.string.apk_bodyguard);
				if(packageName!=null && packageName.length()>0){
					try{
					    PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
					    String applicationName = packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
					    Drawable icon = packageManager.getApplicationIcon(packageName);
					    titleText.setText(applicationName);
					    iconView.setImageDrawable(icon);
					}catch(Exception e){e.printStackTrace();}
				}
		} else if(mode==15) {
			keypadPanel.setVisibility(View.GONE);
			keyboardSwitch.setVisibility(View.GONE);
			mailPanel.setVisibility(View.GONE);
			mailSetupPanel.setVisibility(View.VISIBLE);
			iconView.setImageResource(R.drawable.license);
			passwordField.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			
			String html = SecurityUtils.readAssetText("tos.html", "utf-8", activity);
			webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		} else if(mode==11) {
			newAccountOption.setChecked(false);
			existingAccountOption.setChecked(false);
			noMailOption.setChecked(false);
			mailPanel.setVisibility(View.VISIBLE);
			mailSetupPanel.setVisibility(View.VISIBLE);
			keypadPanel.setVisibility(View.GONE);
			keyboardSwitch.setVisibility(View.GONE);
			iconView.setImageResource(R.drawable.lock_white0);
			
			passwordField.setEnabled(true);
			passwordField.setText("");
			passwordField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float)22);
			passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			passwordField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});
		} else if(mode==12 || mode==13 || mode==14){
			pin = "";	//reset old
			recoveryButton.setVisibility(View.GONE);
			enterButton.setVisibility(View.VISIBLE);
			titleText.setVisibility(View.GONE);
			iconView.setImageResource(R.drawable.lock_white2);
		} else if(mode==16){
			mailSetupPanel.setVisibility(View.VISIBLE);
			keypadPanel.setVisibility(View.GONE);
			keyboardSwitch.setVisibility(View.GONE);
			
			passwordField.setEnabled(true);
			passwordField.setText(email);
			passwordField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float)22);
			passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			passwordField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});
		}
		applyInputMode(keyboardMode);
		updateLayout();
	}

	private View.OnClickListener keyboardSwitchListener = new ToggleClickListener(this);
	
	View.OnClickListener keypadListener = new KeypadClickListener(this);
	
	/**
	 * Holds the entry in progress. applyInputMode and updateViews clear it, and onCreate can
	 * preload it from CloudBox.pin in mode 8. migrateBoxes and finishMailSetup read it as the
	 * current PIN.
	 */
	String pin = "";
	private View.OnClickListener loginButtonListener = new LoginButtonListener(this);
	
	private View.OnLongClickListener clearLongClickListener = new ClearInputLongClickListener(this);
	
	private View.OnKeyListener enterKeyListener = new EnterKeyListener(this);
	
	/**
	 * Within this class only oldPin is read, by migrateBoxes, which returns at once while it is
	 * null or empty.
	 */
	String oldPin = "";
	String newPin = "";
	String confirmPin = "";
	int inputStep = 0;
	
	/**
	 * Vibration runs on its own thread and only when the "enable_virbrate" preference is true.
	 */
	final void vibrateIfEnabled(){
		if(vibrateEnabled) new VibrateThread2(this).start();
	}

	//===============================================================
	
	final void startAccountInfo(){
		// The panels are hidden before the progress dialog and the lookup thread start.
		// showProgress takes the previous dialog and returns the one to keep in progressDialog.
		mainPanel.setVisibility(View.GONE);
		keypadPanel.setVisibility(View.GONE);
		progressDialog = UiStyle.showProgress(progressDialog, activity, getString(R.string.gprotector0_3), getString(R.string.plz_wait), 0);
		new AccountInfoThread(this).start();
	}

	final void activatePaid(int code){
		// Same pattern as startAccountInfo, with the code passed through to the thread.
		progressDialog = UiStyle.showProgress(progressDialog, activity, getString(R.string.activate_as_paid), getString(R.string.plz_wait), 0);
		new ActivatePaidThread(this, code).start();
	}

	final void saveNewKey(String mail){
		// Same pattern, with the email handed to the submitting thread.
		progressDialog = UiStyle.showProgress(progressDialog, activity, getString(R.string.set_key), getString(R.string.plz_wait), 0);
		new SubmitEmailThread(this, mail).start();
	}

	//groups the key in blocks of four separated by dashes and appends its length
	static String formatKey(String key){
		// Worked example: "1234567890" gives "1234-5678-90  (10 digits)". With "12345678" the
		// check i!=key.length()-1 stops a trailing dash, giving "1234-5678  (8 digits)". An empty
		// key gives "  (0 digits)".
		String result = "";
		for(int i=0;i<key.length();i++){
			result = result + key.substring(i, i+1);
			if((i+1)%4==0 && i!=key.length()-1) result = result + "-";
		}
		return result + "  (" + key.length() + " digits)";
	}

	//re-encrypts boxes that can only be opened with the old pin using the current pin
	final void migrateBoxes(){
		// Message 13 is sent before any request. mainPin is built from the email and the current
		// pin and sent with both the fetch and the update.
		if(oldPin==null || oldPin.length()==0) return;
		handler.sendEmptyMessage(13);
		String mainPin = SecurityUtils.hashMainPin(email, pin);
		try{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("action", "get_box"));
			params.add(new BasicNameValuePair("email", email));
			params.add(new BasicNameValuePair("main_pin", mainPin));
			String response = HttpPoster.post(params);
			// A null reply, a reply starting with "GG", or a missing "box" array ends migration
			// without changes.
			if(response==null || response.startsWith("GG")) return;
			JSONObject json = new JSONObject(response);
			JSONArray boxes = json.has("box") ? json.getJSONArray("box") : null;
			if(boxes==null) return;
			for(int i=0;i<boxes.length();i++){
				// Progress is posted before each box as index and total, for example 0/3, 1/3 and
				// 2/3.
				Message msg = handler.obtainMessage(12);
				msg.arg1 = i;
				msg.arg2 = boxes.length();
				handler.sendMessage(msg);
				try{
					JSONObject item = (JSONObject) boxes.get(i);
					BoxRecord box = new BoxRecord();
					box.id = item.getInt("id");
					box.timeMillis = item.getLong("datetime");
					box.imei = item.getString("imei");
					// Each box is tried with aKeyDigest, then with the current pin's bKeyDigest.
					// Boxes either key can open are left alone. Only when both fail is the old pin
					// tried. A success is re-encrypted under the current pin and posted as put_box
					// with the same id and datetime but this device's id. An exception on one box
					// skips it and the loop continues.
					byte[] content = SecurityUtils.encryptString(item.getString("content"));
					byte[] plain = AesCrypto.decrypt(content, SecurityUtils.aKeyDigest(activity));
					if(plain==null) plain = AesCrypto.decrypt(content, SecurityUtils.bKeyDigest(activity, pin));
					if(plain==null){
						byte[] oldPlain = AesCrypto.decrypt(content, SecurityUtils.bKeyDigest(activity, oldPin));
						if(oldPlain!=null){
							String encoded = SecurityUtils.decryptToString(AesCrypto.encrypt(new String(oldPlain).getBytes(), SecurityUtils.bKeyDigest(activity, pin)));
							List<NameValuePair> update = new ArrayList<NameValuePair>();
							update.add(new BasicNameValuePair("content", encoded));
							update.add(new BasicNameValuePair("id", String.valueOf(box.id)));
							update.add(new BasicNameValuePair("action", "put_box"));
							update.add(new BasicNameValuePair("main_pin", mainPin));
							update.add(new BasicNameValuePair("email", email));
							update.add(new BasicNameValuePair("datetime", String.valueOf(box.timeMillis)));
							update.add(new BasicNameValuePair("imei", SecurityUtils.getDeviceId(activity)));
							HttpPoster.post(update, null);
						}
					}
				}catch(Exception e){}
			}
		}catch(Exception e){e.printStackTrace();}
	}

	final void requestRecovery(String mail){
		progressDialog = UiStyle.showProgress(progressDialog, activity, getString(R.string.set_key), getString(R.string.plz_wait), 0);
		new ForgetPasswordThread(this, mail).start();
	}

	/**
	 * With no mail, the email is cleared before hashWithSalt, so the stored key is salted with the
	 * same empty email that checkPassword will later use. Recovery is turned off and a
	 * confirmation dialog is shown. With any other option the screen moves to the terms page (mode
	 * 15).
	 */
	final void finishMailSetup(){
		if(noMailOption.isChecked()){
			email = "";
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
			SecurityUtils.saveKeyList(SecurityUtils.hashWithSalt(pin, email));
			editor.putString("myemail", email);
			editor.putBoolean("has_recovery", false);
			editor.commit();
			ResetRecoveryClickListener listener = new ResetRecoveryClickListener(this);
			SecurityUtils.showDialogWithButtons(activity, R.string.set_key, activity.getString(R.string.password_is_set_ok), listener, null, false);
			vibrateIfEnabled();
		} else {
			mode = 15;
			vibrateIfEnabled();
			updateViews();
		}
	}

	/**
	 * Entries shorter than four characters are ignored. A match needs hashWithSalt(input, email)
	 * to equal savedKey, or, in modes 0 and 5, input equal to keyDigits. Elsewhere digits is "",
	 * which a four-character input can never equal. Example: in mode 3 a match sets unlocked,
	 * opens Lock, then finishes this screen.
	 */
	final void checkPassword(String input){
		if(savedKey!=null && savedKey.length()!=0){
			if(input==null || input.length()<4) return;
			String hashed = SecurityUtils.hashWithSalt(input, email);
			String digits = (mode==0 || mode==5) ? keyDigits : "";
			if(!savedKey.equals(hashed) && !digits.equals(input)) return;
			vibrateIfEnabled();
			// Mode 8 stays open and starts the account lookup.
			if(mode==8) {
				startAccountInfo();
			} else if(mode==7) {
				TaskWatcher.lastUnlockTime = System.currentTimeMillis();
				unlocked = true;
				if(email!=null && email.length()>0) {
					mode = 12;
					existingAccountOption.setChecked(true);
				} else {
					mode = 13;
					noMailOption.setChecked(true);
				}
				updateViews();
			} else if(mode==6) {
				TaskWatcher.lastUnlockTime = System.currentTimeMillis();
				unlocked = true;
				mode = 11;
				updateViews();
			} else {
				// Modes 0 and 5 both stop TaskWatcher locking and whitelist the package; only 5
				// also sets unlocked. Mode 4 turns off "enable_app_lock" and returns result 100.
				// Any mode not listed here just finishes.
				if(mode==5) {
					TaskWatcher.locking = false;
					TaskWatcher.lastUnlockTime = System.currentTimeMillis();
					TaskWatcher.whitelistedPackage = packageName;
					unlocked = true;
				} else if(mode==0) {
					TaskWatcher.locking = false;
					TaskWatcher.lastUnlockTime = System.currentTimeMillis();
					TaskWatcher.whitelistedPackage = packageName;
				} else if(mode==3) {
					unlocked = true;
					openActivity(mode);
				} else if(mode==2) {
					CloudBox.pin = input;
					unlocked = true;
					openActivity(mode);
				} else if(mode==4) {
					unlocked = false;
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
					editor.putBoolean("enable_app_lock", false);
					editor.commit();
					activity.setResult(100);
				}
				hideKeyboard();
				finish();
				if(sdkVersion>=5) new API_LV_5().overridePendingTransition(activity);
			}
		} else if(input.length()>=4) {
			hideKeyboard();
			finish();
			if(sdkVersion>=5) new API_LV_5().overridePendingTransition(activity);
		}
	}

	/**
	 * Only targets 3 (Lock) and 2 (CloudBox) are mapped. The new activity starts without a
	 * transition animation.
	 */
	private void openActivity(int targetMode){
		System.gc();
		Intent intent = null;
		if(targetMode==3) intent = new Intent().setClass(Login.this, Lock.class);
		else if(targetMode==2) intent = new Intent().setClass(Login.this, CloudBox.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	}

	/**
	 * Returns null for null text and "" when count is zero or negative. Example: ("ab", 3) gives
	 * "ababab".
	 */
	static String repeatString(String text, int count){
		if(text==null) return null;
		StringBuilder builder = new StringBuilder();
		for(int i=0;i<count;i++) builder.append(text);
		return builder.toString();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	exitToHome();
	    	return true;
	    } else if(keyCode == KeyEvent.KEYCODE_SEARCH){
	    	return true;
    	}
    	return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * In modes 0, 5 and 16 the home screen is started before finishing, so the user lands on it
	 * rather than on the activity below. A failure to start it is ignored.
	 */
	final void exitToHome(){
		if(mode==0 || mode==5 || mode==16){
			try{
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				startActivity(intent);
			}catch(Exception e){}
		}
		hideKeyboard();
		finish();
		if(sdkVersion>=5) new API_LV_5().overridePendingTransition(activity);
	}
	
	/**
	 * Back reaches exitToHome through this method and through onKeyDown.
	 */
	@Override
	public void onBackPressed() {
		exitToHome();
	}
	
	final void hideKeyboard(){
		// The keyboard is hidden using the password field's window token.
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
	}
}
