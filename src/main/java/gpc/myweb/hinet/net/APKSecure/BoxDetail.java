/*
 * Edits one stored box entry: a title plus account, password, picture path, memo and date, under a
 * numbered type that decides which panels show. onCreate quits unless CloudBox.pin is set, then
 * reads preferences and the intent extras "ID", "str" and "strong", filling the form from the
 * string array for an existing id or defaulting to the last used type for a new one. Saving,
 * deleting and picture caching run on SaveWorker, DeleteWorker and CacheWorker threads built with
 * this activity, while listener classes and BoxHandler call back into its package-private fields
 * and methods. onDestroy stops the worker, frees the bitmap, deletes the cache file and stores the
 * last type and encryption choice.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gpc.myweb.hinet.net.TaskManager.API_LV_11;
import gpc.myweb.hinet.net.TaskManager.API_LV_5;
import obvario.ui.MonthYearPickerDialog;
import obvario.ui.TypeListAdapter;
import obvario.ui.UiStyle;

import java.io.File;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Calendar;

public class BoxDetail extends Activity
{
	/**
	 * Static, so it is shared by every instance; this class only ever clears it, on the picker
	 * result and in onDestroy.
	 */
	public static boolean active = false;

	private RelativeLayout accountPanel;
	private RelativeLayout passwordPanel;
	private RelativeLayout memoPanel;
	private RelativeLayout picturePanel;
	private RelativeLayout datePanel;

	EditText titleEdit;
	private EditText accountEdit;
	EditText passwordEdit;
	TextView pathText;
	private EditText memoEdit;
	EditText dateEdit;

	ImageButton deleteButton, typeButton, generatePasswordButton, pickPictureButton;
	ImageView pictureView;
	ImageButton clearPictureButton, dateButton;
	ProgressBar progressBar;
	RelativeLayout helpMask;

	String email = "";
	/**
	 * useStrongEncrypt is reset to true in onCreate and only takes the "strong" extra when an
	 * existing box is opened.
	 */
	boolean useStrongEncrypt = true, useCache = true;
	private boolean showHelp = true;
	private int lastType = 1;
	
	int sdkVersion = 0;
	Activity activity = this;
	
	private View.OnClickListener clickListener = new BoxDetailClickListener(this);
	
	ProgressDialog progressDialog = null;
	
	String uploadedFilePath = null;
	
	Bitmap bitmap = null;

	final Handler handler = new BoxHandler(this);
	
	boolean deleteUploadedFile = false;
	
	DatePickerDialog.OnDateSetListener dateListener = new BoxDateListener(this); 
		
	Thread worker = null;
	/**
	 * Guards loadPicture so that only one CacheWorker starts at a time; clearBusy resets it.
	 */
	boolean busy = false;
	
	String cacheFilePath = "";
	/**
	 * Holds at least 8 entries when set: 0 title, 1 account, 2 password, 3 picture path, 4 memo, 5
	 * date, 6 type.
	 */
	String[] boxData = null;
	int boxType = 1, boxId = 0;
	String cloudKey = "";
	
	// Resolves a file path from a content or file Uri.
	private String getPathFromUri(Uri uri)
	{
		// A content Uri is looked up in the media store's DATA column, and any other scheme uses
		// the Uri path itself; if the query throws, for instance on a null cursor, the exception
		// is swallowed and the code falls back to uri.getPath().
		String path;
		try
		{
			if(uri.getScheme().contains("content"))
			{
				String[] proj = {MediaStore.Images.Media.DATA};
				Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
				try
				{
					if(cursor.moveToFirst())
					{
						int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						path = cursor.getString(column_index);
					}
					else
						path = null;
					// Returns null when the cursor has no rows, so the uri.getPath() fallback
					// below is not reached.
					return path;
				}
				finally
				{
					cursor.close();
				}
			}
		}
		catch(Exception e)
		{
		}
		path = uri.getPath();
		return path ;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{	
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 7 is the picture picker result.
		if(requestCode == 7)
		{
			active = false;
			
			if(resultCode == Activity.RESULT_OK)
			{
				try
				{
					String path = getPathFromUri(data.getData());
					if(new File(path).exists())
					{
						// 6291456 bytes is 6 × 1024 × 1024, so files over 6 MiB are refused with a
						// dialog and the path is left as it was.
						if(new File(path).length() > 6291456L)
						{
							SecurityUtils.showDialogFromResource(activity, R.string.app_box,
										R.string.box_max_size);
						}
						else
						{
							pathText.setText(path);
							clearPictureButton.setVisibility(View.VISIBLE);
							// The preview is hidden because it shows the previous picture, not the
							// newly chosen file.
							pictureView.setVisibility(View.GONE);
						}
					}
					else
						Log.w("appbox", "file not exist");
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	void confirmDelete()
	{
		DialogInterface.OnClickListener listener = new DeleteConfirmCallback(this);
		SecurityUtils.showDialogWithButtons(activity, R.string.app_box,
					activity.getString(R.string.are_you_sure_to_delete),
					listener, null, true);
	}

	void showTypeChooser()
	{
		String[] names = activity.getResources().getStringArray(R.array.type_name);
		// The drawables are listed in the same order as the type_name entries, so position i pairs
		// name i with icon i.
		Integer[] icons = {R.drawable.box_type_1, R.drawable.box_type_2, R.drawable.box_type_3,
				R.drawable.box_type_4, R.drawable.box_type_5, R.drawable.box_type_6,
				R.drawable.box_type_7, R.drawable.box_type_8, R.drawable.box_type_9};
		SpannableString[] items = new SpannableString[names.length];
		for(int i = 0; i < items.length; i++)
		{
			items[i] = new SpannableString(names[i]);
			// shrink the second line of a type name
			if(names[i].indexOf("\n") >= 0)
			{
				// For a name such as "Card\nVisa" the span runs from the newline to the end, so
				// the second line is drawn at 60% size.
				items[i].setSpan(new RelativeSizeSpan(0.6f), names[i].indexOf("\n"),
							names[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		TypeListAdapter adapter = new TypeListAdapter(activity, items, icons);
		
		AlertDialog.Builder builder;
		if(sdkVersion >= 11)
			builder  = new API_LV_11().give_me_builder(activity);
		else
			builder = new AlertDialog.Builder(activity);
		
		builder.setTitle(R.string.choose_type);
		builder.setAdapter(adapter, new TypeSelectListener(this));
		builder.show();
	}

	void generatePassword()
	{
		SecureRandom random = new SecureRandom();
		// 130 random bits printed in base 32 give about 26 digits, each worth 5 bits, and the
		// first 16 are kept.
		String password = new BigInteger(130, random).toString(32).substring(0, 16);
		DialogInterface.OnClickListener listener = new ReplacePasswordCallback(this, password);
		// An empty field is filled straight away; otherwise ReplacePasswordCallback asks before it
		// overwrites the current password.
		if(passwordEdit.getText().toString().length() == 0)
		{
			passwordEdit.setText(password);
		}
		else
		{
			SecurityUtils.showDialogWithButtons(activity, R.string.app_box,
						activity.getString(R.string.are_you_sure_to_replace),
						listener, null, true);
		}
	}

	void deleteBox(int id)
	{
		// Id 0 is a box that has never been saved, so there is nothing to delete and no dialog is
		// shown.
		if(id != 0)
		{
			progressDialog = UiStyle.showProgress(progressDialog, activity,
									getString(R.string.app_box),
									getString(R.string.plz_wait), 0);
			// DeleteWorker runs off the UI thread while the progress dialog stays up.
			new DeleteWorker(this, id).start();
		}
	}

	void markUploadedFileForDeletion()
	{
		deleteUploadedFile = true;
	}

	// forgets the uploaded file, so onDestroy leaves the user's copy alone
	void clearUploadedFile()
	{
		uploadedFilePath = null;
	}

	DatePickerDialog createDatePicker()
	{
		// dialog theme: device default on 14+, holo on 11+, traditional below
		int theme = sdkVersion >= 14 ? AlertDialog.THEME_DEVICE_DEFAULT_DARK : sdkVersion >= 11 ? AlertDialog.THEME_HOLO_DARK : AlertDialog.THEME_TRADITIONAL;
		Calendar now = Calendar.getInstance();
		// Opens on the current year and month; Calendar.MONTH counts from zero, so March is 2.
		MonthYearPickerDialog dialog = new MonthYearPickerDialog(activity, theme, dateListener,
									now.get(Calendar.YEAR), now.get(Calendar.MONTH));
		dialog.setTitle(activity.getString(R.string.box_date));
		return dialog;
	}

	void clearBusy()
	{
		busy = false;
	}

	void loadPicture()
	{
		// A load needs a saved box (id not 0) with a stored picture path, a path still shown in
		// the form, and no load already running.
		if(boxData != null && boxData.length >= 8
				&& boxData[3] != null && boxData[3].length() != 0
				&& boxId != 0 && !busy
				&& pathText.getText().toString().length() != 0)
		{
			// busy is set before the thread starts, so a second call made before the worker
			// finishes is ignored.
			busy = true;
			progressBar.setVisibility(View.VISIBLE);
			worker = new CacheWorker(this);
			worker.setPriority(Thread.NORM_PRIORITY);
			worker.start();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		
		cloudKey = CloudBox.pin;
		// Without the pin no entry can be opened, so the activity closes before any view is set
		// up.
		if(cloudKey == null || cloudKey.length() == 0)
		{
			super.onCreate(savedInstanceState);
			finish();
			if(MyApplication.sdkVersion >= 5)
				new API_LV_5().overridePendingTransition(activity);
			return;
		}

		sdkVersion = MyApplication.sdkVersion;
		// The theme must be set before super.onCreate and setContentView for it to apply to the
		// layout.
		if(sdkVersion >= 11)
			this.setTheme(android.R.style.Theme_Holo);
		else
    		this.setTheme(android.R.style.Theme_Black);
		
		if(sdkVersion >= 11)
    		new API_LV_11().setActionBarImage(activity, R.drawable.app_background2);
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		email = pref.getString("myemail", "");
		showHelp = pref.getBoolean("show_help", true);
		lastType = pref.getInt("last_type", 1);
		useCache = pref.getBoolean("app_box_use_cache", true);
		
		useStrongEncrypt = true;

		
		if(sdkVersion >= 11)
    		new API_LV_11().invalidateOptionsMenu(activity);
			
		setTitle(activity.getString(R.string.app_box));
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.box_editor);
		
		helpMask = (RelativeLayout) activity.findViewById(R.id.help_mask);
		helpMask.setVisibility(showHelp? View.VISIBLE : View.GONE);
		
		titleEdit = (EditText) activity.findViewById(R.id.editText1);
		accountEdit = (EditText) activity.findViewById(R.id.editText2);
		passwordEdit = (EditText) activity.findViewById(R.id.editText3);
		pathText = (TextView) activity.findViewById(R.id.editText4);
		memoEdit = (EditText) activity.findViewById(R.id.editText5);
		dateEdit = (EditText) activity.findViewById(R.id.editText6);
		deleteButton = (ImageButton)activity.findViewById(R.id.imageView0);
		typeButton = (ImageButton)activity.findViewById(R.id.imageView1);
		generatePasswordButton = (ImageButton)activity.findViewById(R.id.imageView2);
		pickPictureButton = (ImageButton)activity.findViewById(R.id.imageView3);
		pictureView = (ImageView) activity.findViewById(R.id.imageView4);
		clearPictureButton = (ImageButton)activity.findViewById(R.id.imageView5);
		dateButton = (ImageButton)activity.findViewById(R.id.dummy5);
		progressBar = (ProgressBar) activity.findViewById(R.id.progressBar1);
		
		accountPanel = (RelativeLayout) activity.findViewById(R.id.panel_account);
		passwordPanel = (RelativeLayout) activity.findViewById(R.id.panel_password);
		memoPanel = (RelativeLayout) activity.findViewById(R.id.panel_memo);
		picturePanel = (RelativeLayout) activity.findViewById(R.id.panel_picture);
		datePanel = (RelativeLayout) activity.findViewById(R.id.panel_date);
		
		titleEdit.setTextColor(Color.WHITE);
		accountEdit.setTextColor(Color.WHITE);
		passwordEdit.setTextColor(Color.WHITE);
		pathText.setTextColor(Color.WHITE);
		memoEdit.setTextColor(Color.WHITE);
		dateEdit.setTextColor(Color.WHITE);
		
		titleEdit.setShadowLayer(1.3f, 3, 3, UiStyle.COLOR_DARK);
		accountEdit.setShadowLayer(1.3f, 3, 3, UiStyle.COLOR_DARK);
		passwordEdit.setShadowLayer(1.3f, 3, 3, UiStyle.COLOR_DARK);
		pathText.setShadowLayer(1.3f, 3, 3, UiStyle.COLOR_DARK);
		memoEdit.setShadowLayer(1.3f, 3, 3, UiStyle.COLOR_DARK);
		dateEdit.setShadowLayer(1.3f, 3, 3, UiStyle.COLOR_DARK);
		
		deleteButton.setOnClickListener(clickListener);
		typeButton.setOnClickListener(clickListener);
		generatePasswordButton.setOnClickListener(clickListener);
		pickPictureButton.setOnClickListener(clickListener);
		pictureView.setOnClickListener(clickListener);
		clearPictureButton.setOnClickListener(clickListener);
		dateButton.setOnClickListener(clickListener);
		helpMask.setOnClickListener(clickListener);
		pathText.setOnClickListener(clickListener);
		
		
		// The progress bar, preview and clear button start hidden; refreshForm shows the clear
		// button again if a path is loaded.
		progressBar.setVisibility(View.GONE);
		pictureView.setVisibility(View.GONE);
		clearPictureButton.setVisibility(View.GONE);
		
		Intent intent = activity.getIntent();
		if(intent == null)
		{
			finish();
			if(sdkVersion >= 5)
				new API_LV_5().overridePendingTransition(activity);
			return;
		}

		boxId = intent.getIntExtra("ID", 0);
	    boxData = intent.getStringArrayExtra("str");
	    boolean strong = intent.getBooleanExtra("strong", false);
		
	    // A new entry (id 0 or less) needs no data, but an existing id must come with at least 8
	    // strings, because the edit branch reads indexes 0 to 6.
	    if( (boxData != null && boxData.length >= 8) || boxId <= 0)
		{
			// data is valid
		}
	    else
		{
			finish();
			if(sdkVersion >= 5)
				new API_LV_5().overridePendingTransition(activity);
			return;
		}

    	// edit exist
	    if(boxId > 0)
	    {
		    useStrongEncrypt = strong;
	    	deleteButton.setVisibility(View.VISIBLE);
	    	
			titleEdit.setText(boxData[0]);
			accountEdit.setText(boxData[1]);
			passwordEdit.setText(boxData[2]);
			pathText.setText(boxData[3]);
			// Memos are stored on one line with \r for each line break, so the breaks are restored
			// here for display.
			memoEdit.setText(boxData[4].replaceAll("\r", "\n"));
			dateEdit.setText(boxData[5]);
	    	// A missing or non-numeric type leaves boxType at its default of 1.
	    	try{boxType = Integer.valueOf(boxData[6]);} catch(Exception e){}
	    }
	    else
	    {
	    	deleteButton.setVisibility(View.GONE);
	    	boxType = lastType;
	    }

	    refreshForm();
	    
    	if(sdkVersion >= 11)
    		new API_LV_11().invalidateOptionsMenu(activity);
	}
	
	final void refreshForm()
	{
		if(pathText.getText().toString().length() > 0)
			clearPictureButton.setVisibility(View.VISIBLE);
		else
			clearPictureButton.setVisibility(View.GONE);

		// The type number picks the drawable by name, e.g. boxType 4 loads box_type_4; an unknown
		// name gives id 0.
		int resId = activity.getResources()
						.getIdentifier("box_type_" + boxType, "drawable",
										activity.getPackageName());
		typeButton.setImageResource(resId);
		
		// All panels are reset first, so switching type never leaves a panel hidden by the
		// previous type.
		accountPanel.setVisibility(View.VISIBLE);
		passwordPanel.setVisibility(View.VISIBLE);
		memoPanel.setVisibility(View.VISIBLE);
		picturePanel.setVisibility(View.VISIBLE);
		datePanel.setVisibility(View.GONE);
		
	    // Type 1 shows account and password only, types 2 and 3 hide them, type 5 adds the date
	    // panel, and every other type shows all panels except the date.
	    if(boxType == 1)
		{
	    	memoPanel.setVisibility(View.GONE);
			picturePanel.setVisibility(View.GONE);
		}
		else if(boxType == 2)
		{
			accountPanel.setVisibility(View.GONE);
			passwordPanel.setVisibility(View.GONE);
		}
		else if(boxType == 3)
		{
			accountPanel.setVisibility(View.GONE);
			passwordPanel.setVisibility(View.GONE);
		}
		else if(boxType == 5)
		{
			datePanel.setVisibility(View.VISIBLE);
		}
	}
	
	public final void scanMedia(String filePath)
	{
		try
		{
			Uri uri = Uri.parse("file://" + filePath);
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
			sendBroadcast(intent);
		}
		catch(Exception e){}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Interrupting the worker asks a running cache load to stop; the bitmap is recycled and
		// dropped to free its pixel memory.
		if(worker != null) worker.interrupt();
		if(bitmap != null) bitmap.recycle();
		bitmap = null;
		active = false;

		// Deletes the cached picture each time the screen closes; with the default empty path no
		// file is removed.
		new File(cacheFilePath).delete();
		
		SharedPreferences pref = PreferenceManager
									.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("last_type", boxType);
		editor.putBoolean("use_strong_encrypt",
		    				useStrongEncrypt);
		editor.commit();
		
		
		// The uploaded file is removed only when it was marked for deletion and clearUploadedFile
		// has not dropped its path.
		if(deleteUploadedFile)
		{
			if(uploadedFilePath != null)
				new File(uploadedFilePath).delete();
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_box_detail, menu);
		return super.onCreateOptionsMenu(menu);
	}

	void hideKeyboard()
	{
		((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case R.id.item01:
			{
				String 
					title = titleEdit.getText().toString(),
					account = accountEdit.getText().toString(),
					password = passwordEdit.getText().toString(),
					picturePath = pathText.getText().toString(),
					memo = memoEdit.getText().toString(),
					memoOneLine = memo.replaceAll("\r\n", "\r").replaceAll("\n", "\r"),
					date = dateEdit.getText().toString();
				
				// Saving needs a title and at least one other field with content: title "Bank"
				// with everything else empty is refused.
				if(title.length() == 0
							||
					account.length() +
					password.length() +
					picturePath.length() +
					memoOneLine.length() +
					date.length() == 0
				)
				{
					SecurityUtils.showDialogFromResource(activity, R.string.app_box,
									R.string.box_save_fail);
					// break leaves the switch, so the save is skipped and control still reaches
					// super.onOptionsItemSelected.
					break;
				}
				
				progressDialog = UiStyle.showProgress(progressDialog, activity,
										getString(R.string.app_box),
										getString(R.string.plz_wait), 0);
				
				// SaveWorker gets the one-line memo, the current type and the box id, so the same
				// path serves new entries and edits.
				new SaveWorker(this, picturePath, boxId, title, account, password,
											memoOneLine, date, boxType).start();
				break;
			}
			
			case R.id.item02:
			{
				
				DialogInterface.OnClickListener listener = new EncryptTypeListener(this);
				AlertDialog.Builder builder;
				if(sdkVersion >= 11)
					builder  = new API_LV_11().give_me_builder(activity);
				else
	        		builder = new AlertDialog.Builder(activity);
				
				builder.setTitle(R.string.strong_encrypt);
				builder.setPositiveButton(R.string.ok, null);
				builder.setNegativeButton(R.string.help, listener);
		
				// Item 1 of the encrypt_type array is preselected when strong encryption is on,
				// item 0 otherwise; EncryptTypeListener handles both the choice and the help
				// button.
				int select = useStrongEncrypt? 1 : 0;
				builder.setSingleChoiceItems(R.array.encrypt_type, select, listener);
		
				builder.show();
				
				break;
			}
		}
		
		return super.onOptionsItemSelected(item);
	}
}
