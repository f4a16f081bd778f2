/*
 * Shows a six-page swipeable feature tour with a row of six dot images acting as page indicators.
 * onCreate picks a theme by SDK level, inflates six page layouts and hands them to a
 * HelpPagerAdapter in display order. It decodes a preview bitmap for each of the first five pages
 * at a size fitted to the device, then wires the pager and clicks to two listeners built around
 * this activity. The last page carries the create-account and done buttons. onDestroy recycles the
 * five preview bitmaps.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import gpc.myweb.hinet.net.TaskManager.API_LV_11;

public class Help extends Activity {

	ViewPager pager;
	private HelpPagerAdapter pagerAdapter;
	ImageView dot1, dot2, dot3, dot4, dot5, dot6;
	Button createAccountButton;
	Button helpDoneButton;
	private ImageView previewImage1, previewImage2, previewImage3,
	        previewImage4, previewImage5;
	Activity activity = this;
	int sdkVersion = 0;
	
	/**
	 * One listener serves all six dots and both buttons on the last page, so it has to tell them
	 * apart by the clicked view.
	 */
	private View.OnClickListener clickListener = new HelpClickListener(this);
	private ViewPager.OnPageChangeListener pageChangeListener = new PageIndicatorListener(this);

	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The theme is set before super.onCreate and setContentView so the help layout is inflated
		// with it: Holo on API 11 and up, Black below.
		sdkVersion = MyApplication.sdkVersion;

		if (sdkVersion >= 11)
			setTheme(android.R.style.Theme_Holo);
		else
			setTheme(android.R.style.Theme_Black);

		if (sdkVersion >= 11) {
			
			API_LV_11 compat = new API_LV_11();
			compat.setActionBarImage (
				activity, R.drawable.app_background2
			);
		}
		
		if (sdkVersion >= 11) {
			API_LV_11 compat = new API_LV_11();
			compat.invalidateOptionsMenu (this);
		}

		setTitle(activity.getString(R.string.feature));

		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);

		pager = (ViewPager) activity.findViewById(R.id.ViewPage01);
		dot1 = (ImageView) activity.findViewById(R.id.imageView1);
		dot2 = (ImageView) activity.findViewById(R.id.imageView2);
		dot3 = (ImageView) activity.findViewById(R.id.imageView3);
		dot4 = (ImageView) activity.findViewById(R.id.imageView4);
		dot5 = (ImageView) activity.findViewById(R.id.imageView5);
		dot6 = (ImageView) activity.findViewById(R.id.imageView6);

		pagerAdapter = new HelpPagerAdapter(this);

		LayoutInflater inflater = LayoutInflater.from(activity);

		View page1 = inflater.inflate(R.layout.pager1, null);
		View page2 = inflater.inflate(R.layout.pager2, null);
		View page3 = inflater.inflate(R.layout.pager3, null);
		View page4 = inflater.inflate(R.layout.pager4, null);
		View page5 = inflater.inflate(R.layout.pager5, null);
		View page6 = inflater.inflate(R.layout.pager6, null);

		// Pages are inflated with a null parent and are not yet attached to the activity, so their
		// views are looked up on the page itself rather than through activity.findViewById.
		createAccountButton = (Button) page6.findViewById(R.id.create_account);
		helpDoneButton = (Button) page6.findViewById(R.id.help_done);

		// Each of the first five page layouts reuses the id imageView2 for its preview. The lookup
		// is scoped to each page so it does not return the activity's dot2, which has the same id.
		previewImage1 = (ImageView) page1.findViewById(R.id.imageView2);
		previewImage2 = (ImageView) page2.findViewById(R.id.imageView2);
		previewImage3 = (ImageView) page3.findViewById(R.id.imageView2);
		previewImage4 = (ImageView) page4.findViewById(R.id.imageView2);
		previewImage5 = (ImageView) page5.findViewById(R.id.imageView2);
		
		// preview size is smaller on the HTC One 801
		int previewSizeDp = 180;
		String model = Build.MODEL;
		if (model != null && model.contains("HTC One 801"))
			previewSizeDp = 72;
		
		// Converts dp to pixels for the current density and truncates the result: at density 2.0,
		// 180 dp gives 360 px and the HTC value of 72 dp gives 144 px.
		int previewSizePx = (int)TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, previewSizeDp,
				getResources ().getDisplayMetrics ());
		
        // Each preview is decoded through SecurityUtils at the computed pixel size, instead of
        // being set as the full-size drawable resource.
        previewImage1.setImageBitmap(SecurityUtils.decodeScaledResource(
        		activity, R.drawable.pager1b, previewSizePx));
        
        previewImage2.setImageBitmap(SecurityUtils.decodeScaledResource(
        		activity, R.drawable.pager2b, previewSizePx));
        
        previewImage3.setImageBitmap(SecurityUtils.decodeScaledResource(
        		activity, R.drawable.pager3b, previewSizePx));
        
        previewImage4.setImageBitmap(SecurityUtils.decodeScaledResource(
        		activity, R.drawable.pager4b, previewSizePx));
        
        previewImage5.setImageBitmap(SecurityUtils.decodeScaledResource(
        		activity, R.drawable.pager5b, previewSizePx));

		// Insertion order fixes page positions 0 to 5, so page6 with the two buttons is always
		// last.
		pagerAdapter.pages.add(page1);
		pagerAdapter.pages.add(page2);
		pagerAdapter.pages.add(page3);
		pagerAdapter.pages.add(page4);
		pagerAdapter.pages.add(page5);
		pagerAdapter.pages.add(page6);
		
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener (pageChangeListener);
		
		dot1.setOnClickListener(clickListener);
		dot2.setOnClickListener(clickListener);
		dot3.setOnClickListener(clickListener);
		dot4.setOnClickListener(clickListener);
		dot5.setOnClickListener(clickListener);
		dot6.setOnClickListener(clickListener);
		helpDoneButton.setOnClickListener(clickListener);
		createAccountButton.setOnClickListener(clickListener);
	}

	/**
	 * Only drawables backed by a BitmapDrawable are recycled; any other drawable is left alone. A
	 * recycled bitmap cannot be drawn again, so this is only called once the activity is being
	 * destroyed.
	 */
	private static void recycleImage(ImageView view) {
		final Drawable drawable = view.getDrawable();
		if (drawable instanceof BitmapDrawable) {
			((BitmapDrawable)drawable).getBitmap().recycle();
			System.gc();
        }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only five previews exist because the last page has no preview image.
		recycleImage(previewImage1);
		recycleImage(previewImage2);
		recycleImage(previewImage3);
		recycleImage(previewImage4);
		recycleImage(previewImage5);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}
}
