/*
 * Robolectric tests that build and set up MainActivity before each test, then drive it through the
 * WebView shadow and the JavaScript interface registered under the name "android". Results are
 * read back from Robolectric shadows: the last URL loaded into the WebView, the SoundPool
 * resources played, toasts, the latest AlertDialog, and the "InterstitialAd" log tag that the stub
 * show() writes. Timed behaviour is reached by moving the main looper's clock forward with idle.
 * Private static fields of MainActivity are read or reset by reflection through field.
 */
package net.norlatec.yybabycry;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import com.google.android.gms.ads.AdView;
import java.lang.reflect.Field;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private ShadowWebView web;
	/**
	 * This is null if no interface named "android" was registered; the first test asserts that it
	 * is present.
	 */
	private MainActivity.JavaScriptExtention bridge;

	@Before
	public void launch() throws Exception {
		// the sound flag is static, so one test's sound must not reach the next
		field("soundPlayed").setInt(null, 0);
		// setup() runs create, start, postCreate, resume and visible, so the page load and the
		// bridge exist before the lookups below.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		web = shadowOf((WebView) activity.findViewById(R.id.webview));
		bridge = (MainActivity.JavaScriptExtention) web.getJavascriptInterface("android");
	}

	/**
	 * getDeclaredField sees only fields declared in MainActivity itself and throws
	 * NoSuchFieldException for an absent name.
	 */
	private static Field field(String name) throws Exception {
		Field f = MainActivity.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/**
	 * This runs every main-looper task that falls due within the given time; idle(0) runs only
	 * tasks that are already due, such as posted dialog callbacks.
	 */
	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * The stub InterstitialAd.show() is the only code here that logs under this tag.
	 */
	private static boolean interstitialShown() {
		return !ShadowLog.getLogsForTag("InterstitialAd").isEmpty();
	}

	@Test
	public void launchLoadsPageWithBridgeAndBanner() throws Exception {
		assertEquals("file:///android_asset/www/index.html", web.getLastLoadedUrl());
		assertNotNull(bridge);
		WebView view = activity.findViewById(R.id.webview);
		assertTrue(view.getSettings().getJavaScriptEnabled());
		assertTrue(view.getSettings().getDomStorageEnabled());
		assertFalse(view.isVerticalScrollBarEnabled());
		LinearLayout layout = activity.findViewById(R.id.mainLayout);
		assertEquals(Color.BLACK, ((ColorDrawable) layout.getBackground()).getColor());
		assertSame(view, layout.getChildAt(0));
		assertTrue(layout.getChildAt(1) instanceof AdView);
		// Opening the asset proves the page file is packaged, because open throws IOException if
		// it is missing.
		activity.getAssets().open("www/index.html").close();
	}

	@Test
	public void nPlayPlaysTheSoundsInOrder() throws Exception {
		// Index i of the bridge argument maps to raw[i], so "2" must play heh_discomfort.
		int[] raw = {R.raw.neh_hung, R.raw.owh_sleep, R.raw.heh_discomfort, R.raw.eair_lowergas, R.raw.eh_burp};
		// soundPool is static, so get(null) reads it without an instance.
		SoundPool pool = (SoundPool) field("soundPool").get(null);
		for (int i = 0; i < raw.length; i++) {
			bridge.nPlay(String.valueOf(i));
			assertTrue("sound " + i, shadowOf(pool).wasResourcePlayed(raw[i]));
			// Clearing after each call means each check sees only the sound for its own index.
			shadowOf(pool).clearPlayed();
		}
	}

	@Test
	public void nPlayThrowsOnOtherInput() {
		// Five sounds give indexes 0 to 4, so "5" overruns the lookup, and text that is not a
		// number fails while it is being parsed.
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> bridge.nPlay("5"));
		assertThrows(NumberFormatException.class, () -> bridge.nPlay("one"));
	}

	@Test
	public void interstitialShowsOnlyAfterASound() {
		// After 2.5 s with no sound played, no ad may show; after one sound, a further 0.5 s is
		// enough for the ad to appear.
		idle(2500);
		assertFalse(interstitialShown());
		bridge.nPlay("0");
		idle(500);
		assertTrue(interstitialShown());
	}

	@Test
	public void destroyStopsThePoll() {
		bridge.nPlay("0");
		// destroy must remove the pending poll, or the sound just played would show an ad during
		// the 3 s idled below.
		controller.destroy();
		idle(3000);
		assertFalse(interstitialShown());
	}

	@Test
	public void backAsksThePageThenTheBridgeExits() {
		// Back is consumed and only asks the page by loading exit(); backout only shows a toast,
		// and the activity finishes only when the page calls backout2.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("javascript:exit();", web.getLastLoadedUrl());
		assertFalse(activity.isFinishing());
		bridge.backout();
		assertEquals("one more, exit", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		bridge.backout2();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void alertShowsNativeDialogAndConfirms() {
		// A one-element array lets the lambda record the result, because a lambda can capture only
		// effectively final locals.
		boolean[] confirmed = new boolean[1];
		JsResult result = new JsResult(r -> confirmed[0] = r.getResult());
		WebView view = activity.findViewById(R.id.webview);
		// Returning true tells the WebView that the client handles the alert itself.
		assertTrue(web.getWebChromeClient().onJsAlert(view, "file:///", "hello", result));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("alert", shadowOf(dialog).getTitle());
		assertEquals("hello", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(confirmed[0]);
		// Back or a tap outside cancels the dialog, which must still release the page
		JsResult again = new JsResult(r -> {});
		web.getWebChromeClient().onJsAlert(view, "file:///", "again", again);
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		idle(0);
		assertTrue(shadowOf(again).wasCancelled());
	}

	@Test
	public void promptSendsEscapedNumberBack() {
		// The quote in the name tests escaping: the name and the typed value must both reach
		// reprompt with each ' escaped, or the quote would end the JavaScript string early.
		bridge.nativeprompt("ag'e");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Only Number", shadowOf(dialog).getTitle());
		assertEquals(R.drawable.ic_launcher, shadowOf(dialog).getIconId());
		// The prompt's view is a LinearLayout whose first child is the number field.
		EditText edit = (EditText) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(0);
		assertEquals(InputType.TYPE_CLASS_PHONE, edit.getInputType());
		assertEquals(200, ((InputFilter.LengthFilter) edit.getFilters()[0]).getMax());
		edit.setText("1'2");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		// The Java literal holds one backslash before each quote, so the URL reads
		// reprompt('ag\'e', '1\'2').
		assertEquals("javascript:reprompt('ag\\'e', '1\\'2')", web.getLastLoadedUrl());
	}

	@Test
	public void promptCloseLoadsNothing() {
		bridge.nativeprompt("age");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button closes the dialog without sending anything, so the last URL is still
		// the start page.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertFalse(dialog.isShowing());
		assertEquals("file:///android_asset/www/index.html", web.getLastLoadedUrl());
	}
}
