/*
 * Opens the custom builder section of MainActivity under Robolectric. Choices swap the part
 * images, previous and next cycle through seven panels with wrap-around, and the share panel lists
 * the chosen labels. Each share path either saves a PNG of the build frame or answers with a
 * dialog or toast. Helpers read the shown drawables through Robolectric shadows, and they register
 * installed apps and set connectivity through the shadow package and connectivity managers.
 */
package com.jalravex.tuner.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalravex.tuner.R;
import com.jalravex.tuner.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CustomBuilderFragmentTest {

	/**
	 * Lists the panels in the order that next visits them. Index i matches config_options[i],
	 * which names the title image of that panel.
	 */
	private static final int[] PANELS = {R.id.bodyScroll, R.id.woodScroll, R.id.sunburstScroll,
			R.id.pickguardScroll, R.id.fingerBoardScroll, R.id.headstockScroll, R.id.shareScroll};
	/**
	 * The toast both social shares show when there is no active network.
	 */
	private static final String OFFLINE = "No Internet Connection, please connect and try again.";
	private Activity activity;

	@Test
	public void choicesSetImagesPanelsWrapAndShareSummaryListsLabels() {
		open();
		click(R.id.sunburstVintageSunset);
		assertShows(R.id.sunburst, "d14_sunburst_vintage");
		click(R.id.sunburstNone);
		// Choosing no sunburst leaves the body image in view, still the d14 one in sitka spruce.
		assertShows(R.id.body, "d14_body_sitka_spruce");
		click(R.id.bodyOm14);
		// Drawable names join the body, the part and the option. Once OM14 is picked, every later
		// image starts with om14, and the wood choice changes the body image to koa.
		assertShows(R.id.body, "om14_body_sitka_spruce");
		click(R.id.woodKoa);
		assertShows(R.id.body, "om14_body_koa");
		click(R.id.pickguardFloral);
		assertShows(R.id.pickguard, "om14_pickguard_floral");
		click(R.id.fbSnowflake45);
		assertShows(R.id.fingerboard, "om14_fingerboard_snowflake45");
		click(R.id.headstockSlotted);
		assertShows(R.id.headstock, "om14_headstock_slotted");

		String[] options = activity.getResources().getStringArray(R.array.config_options);
		// Previous from the first panel wraps to index 6, the share panel, and next from there
		// returns to 0.
		click(R.id.configPrev);
		assertPanel(6, options);
		click(R.id.configNext);
		assertPanel(0, options);
		// Walks forward from 1 to 6, so the loop ends on the share panel.
		for (int i = 1; i < PANELS.length; i++) {
			click(R.id.configNext);
			assertPanel(i, options);
		}
		assertEquals(View.VISIBLE, activity.findViewById(R.id.shareButtons).getVisibility());
		// The summary lists each part in a fixed order with the last label chosen for it, which is
		// why Sunburst reads None although a sunburst was picked first.
		assertEquals("Body: OM14\nWood: Koa\nSunburst: None\nPickguard: Floral\n"
				+ "Fingerboard: Snow Flake 45\nHeadstock: Slotted",
				((TextView) activity.findViewById(R.id.customBuildDetails)).getText().toString());
	}

	@Test
	public void savePhotoWritesFramePngTellsScannerAndConfirms() {
		open();
		// The name holds the time only to the minute. Taking it before the click and again after
		// covers a minute that turns over during the save.
		String before = fileName();
		click(R.id.configSharePhoto);
		File file = saved();
		assertTrue(Arrays.asList(before, fileName()).contains(file.getName()));
		// The first broadcast the app sent must be the media scanner request for the saved file's
		// URI.
		Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(file), scan.getData());
		assertEquals("Custom Martin Photo Saved",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// The decoded PNG must have the frame's own width and height.
		assertFrameSize(BitmapFactory.decodeFile(file.getPath()));
	}

	@Test
	public void shareEmailOffersChooserWithSavedPng() {
		open();
		click(R.id.configShareEmail);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		// saved() also asserts that exactly one file was written, so the email path saves the PNG
		// before it sends.
		assertEquals(Uri.fromFile(saved()), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void shareTwitterNeedsTwitterAppAndNetwork() {
		open();
		Intent images = new Intent(Intent.ACTION_SEND).setType("image/*");
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(images, app("com.example.gallery"));
		click(R.id.configShareTwitter);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.contains("Twitter app installed"));

		// Registering the Twitter package for the same intent lets the share go through a chooser
		// that wraps a send aimed at that package.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(images, app("com.twitter.android"));
		click(R.id.configShareTwitter);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.twitter.android", send.getPackage());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The stream must be a file URI, and the file it names must exist.
		assertEquals(Uri.fromFile(new File(stream.getPath())), stream);
		assertTrue(new File(stream.getPath()).isFile());

		// With the app still registered, losing the network alone is enough to give the offline
		// toast.
		goOffline();
		click(R.id.configShareTwitter);
		assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareFacebookNeedsAppAndNetworkThenShowsSavedPhoto() {
		open();
		// With no Facebook package installed, the share only shows a toast.
		click(R.id.configShareFacebook);
		assertEquals("The Facebook App is not installed, please install the application, and try again.",
				ShadowToast.getTextOfLatestToast());

		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		// installPackage makes the package manager report the package as installed.
		shadowOf(activity.getPackageManager()).installPackage(facebook);
		click(R.id.configShareFacebook);
		View shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// The dialog's view is an ImageView showing the saved photo at the frame's size.
		assertFrameSize(((BitmapDrawable) ((ImageView) shown).getDrawable()).getBitmap());

		goOffline();
		click(R.id.configShareFacebook);
		assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Each test starts from a newly built MainActivity showing the builder section.
	 */
	private void open() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.customBuildBtn).performClick();
		// Runs the posted layout pass, as a device does before the user can tap.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	/**
	 * ConnectivityManager reports no connection by returning null active network info.
	 */
	private void goOffline() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/**
	 * Builds a resolve entry naming packageName, so package manager queries for the intent it is
	 * registered under list that app.
	 */
	private ResolveInfo app(String packageName) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".ShareActivity";
		return info;
	}

	private File pictures() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
	}

	/**
	 * The pattern gives two-digit day, month and four-digit year, an underscore, then 24-hour
	 * hours and minutes.
	 */
	private String fileName() {
		return "MartinTunerCustomBuild_" + new SimpleDateFormat("ddMMyyyy_HHmm").format(new Date()) + ".png";
	}

	/** The one file the app saved under Pictures. */
	private File saved() {
		// Expects exactly one file in Pictures, so a second save in the same test would fail this
		// check.
		File[] files = pictures().listFiles();
		assertEquals(1, files.length);
		return files[0];
	}

	/**
	 * A width of zero would mean no layout pass has run. open() idles the looper so the frame has
	 * its real size.
	 */
	private void assertFrameSize(Bitmap bitmap) {
		View frame = activity.findViewById(R.id.customBuild);
		assertNotEquals(0, frame.getWidth());
		assertEquals(frame.getWidth(), bitmap.getWidth());
		assertEquals(frame.getHeight(), bitmap.getHeight());
	}

	/**
	 * getIdentifier returns 0 for an unknown name, and the check stops a misspelt name from
	 * passing. The image must also be VISIBLE and created from that drawable's resource id.
	 */
	private void assertShows(int imageId, String image) {
		ImageView imageView = (ImageView) activity.findViewById(imageId);
		int expected = activity.getResources().getIdentifier(image, "drawable", activity.getPackageName());
		assertNotEquals(0, expected);
		assertEquals(View.VISIBLE, imageView.getVisibility());
		assertEquals(expected, shadowOf(imageView.getDrawable()).getCreatedFromResId());
	}

	/**
	 * Only the panel at index shown may be VISIBLE; the rest must be INVISIBLE, not GONE.
	 */
	private void assertPanel(int shown, String[] options) {
		for (int i = 0; i < PANELS.length; i++) {
			assertEquals(i == shown ? View.VISIBLE : View.INVISIBLE, activity.findViewById(PANELS[i]).getVisibility());
		}
		assertShows(R.id.configTitle, "config_title_" + options[shown]);
	}
}
