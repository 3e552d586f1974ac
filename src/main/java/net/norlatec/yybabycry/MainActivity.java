/*
 * Hosts a bundled web page in a WebView and links it to native sounds, dialogs and ads. onCreate
 * loads five clips into a shared SoundPool, requests an interstitial and a bottom banner, then
 * loads the local index page and registers a JavaScriptExtention under the name android. Page
 * script calls nPlay to play a clip, which sets soundPlayed so that the handler loop can show the
 * interstitial. It calls nativeprompt to collect digits, which go back through the page's reprompt
 * function. The Back key is handed to the page's exit function, and backout and backout2 let the
 * page warn or finish the activity.
 */
package net.norlatec.yybabycry;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Suppresses the lint warning caused by enabling JavaScript in onCreate.
 */
@SuppressLint("SetJavaScriptEnabled")
public class MainActivity extends Activity {
	private WebView webView;
	
	private static final String interstitial_ID= "ca-app-pub-0000000000000000/0000000000";
	/**
	 * nPlay runs on the WebView's bridge thread, while the runnable runs on the main thread, so
	 * volatile makes the flag written by one visible to the other.
	 */
	private static volatile int soundPlayed=0;
	private InterstitialAd interstitial;
	
	private AdView adView;
	
	private static SoundPool soundPool;
	/**
	 * Holds the SoundPool ids returned by load, indexed by the clip number the page passes to
	 * nPlay.
	 */
	private static int[] sound;
	
	private Handler mHandler;
	private Runnable mRunnable;

	int backKeyUse = 0;
	
	private String encoding = "UTF-8";

	final Context context = this;
	
	private JavaScriptExtention javaScriptExtention = new JavaScriptExtention();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		// 사운드 설정
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		// Indexes 0 to 4 are the valid clip numbers, so nPlay("2") plays sound[2].
		sound = new int[5];
		sound[0] = soundPool.load(this, R.raw.neh_hung, 1);
		sound[1] = soundPool.load(this, R.raw.owh_sleep, 1);
		sound[2] = soundPool.load(this, R.raw.heh_discomfort, 1);
		sound[3] = soundPool.load(this, R.raw.eair_lowergas, 1);
		sound[4] = soundPool.load(this, R.raw.eh_burp, 1);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// 전면광고
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(interstitial_ID);
		// 광고 요청을 생성
		AdRequest adRequest = new AdRequest.Builder().build();
		// 전면 광고를 요청
		interstitial.loadAd(adRequest);
		
        // Polls every 500 ms. A sound played via nPlay sets soundPlayed to 1, so the interstitial shows
        // at most once per poll, and only if it has finished loading. The flag is then cleared
        // either way.
        mRunnable= new Runnable(){  
	        @Override  
	        public void run(){  
	            if(soundPlayed==1){
	            	displayInterstitial();
	            }
	        	soundPlayed = 0;
	            mHandler.postDelayed(mRunnable, 500);  //500ms 마다 실행
	            
	        }};
        // The runnable reads the mHandler field when it runs, so the handler must be assigned
        // before the first post below.
        mHandler = new Handler();  
        // The first poll runs 2 s after creation, and each run then reschedules itself every 500
        // ms until onDestroy removes it.
        mHandler.postDelayed(mRunnable, 2*1000);  
		
		// 하단 배너광고
		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
		adView.setAdSize(AdSize.BANNER);
		// 만든 하단 배너광고를 이전에 만들어둔 메인 레이아웃에 추가한다
		LinearLayout layout = findViewById(R.id.mainLayout);
		layout.setBackgroundColor(Color.BLACK);   
		layout.addView(adView);
		// 광고 요청을 생성
		AdRequest adRequest2 = new AdRequest.Builder().build();
		// 만들어진 AdRequest 객체는 하단 배너광고를 로드한다
	    adView.loadAd(adRequest2);

        // Must run before any webView call below, or webView is still null and the next lines
        // throw.
        setLayout();

        // alert-dialog
	    webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url,
					String message, final JsResult result) {
				new AlertDialog.Builder(view.getContext())
	            .setTitle("alert")
	            .setMessage(message)
	            .setPositiveButton(android.R.string.ok,
	                    new DialogInterface.OnClickListener() {
	                        @Override
	                        public void onClick(DialogInterface dialog, int which) {
	                            result.confirm();
	                        }
	                    })
	            .setCancelable(true)
	            .setOnCancelListener(new DialogInterface.OnCancelListener() {
	                @Override
	                public void onCancel(DialogInterface dialog) {
	                    result.cancel();
	                }
	            })
	            .create()
	            .show();
	            // Returning true means the dialog handles the alert, and result.confirm(), or
	            // result.cancel() when Back or an outside tap cancels it, releases the waiting page script.
	            return true;
			}
	    	
	    });

        // set webview setting
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setDomStorageEnabled(true);
        // JavaScript is needed both by the page and by the javascript: URLs that onKeyDown and
        // nativeprompt load.
        webView.getSettings().setJavaScriptEnabled(true);

        // load website
        webView.loadUrl("file:///android_asset/www/index.html");
		// Exposes the bridge to page script as window.android, so the page calls
		// android.nPlay("0") and so on.
		webView.addJavascriptInterface(new JavaScriptExtention(), "android");
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true and passed to the page's exit() script instead of
        // closing the activity, while every other key keeps its default handling.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // do not let the back key kill the app.
            webView.loadUrl("javascript:exit();");
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		webView.destroy();
		adView.destroy();
		// Stops the polling loop so that it does not try to show the interstitial after the
		// activity is gone.
		mHandler.removeCallbacks(mRunnable);
		soundPool.release();
		// The pool is static, so the reference is cleared once it is released.
		soundPool = null; // clear
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void setLayout() {
		webView = findViewById(R.id.webview);
	}
	
	/** Google AD Method */
	public void displayInterstitial() {
		// While the ad is still loading or has failed, nothing is shown and the flag is simply
		// cleared by the caller's loop.
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	// escape text for use inside a single-quoted JavaScript string
	private static String escapeJs(String text) {
		if (text == null) {
			return null;
		}
		// Backslashes are doubled first so that the backslashes added before quotes are not
		// doubled again: a'b becomes a\'b, whereas the reverse order would give a\\'b and end the
		// string early.
		return text.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}
	
    // JavaScript bridge
    public final class JavaScriptExtention{
    	JavaScriptExtention() {}

    	// back key
    	public void backout(){
    		// Warns that pressing Back again will exit.
    		Toast.makeText(getApplicationContext(), "one more, exit" ,1000).show();
    	}
    	public void backout2(){
    		// Ends the activity, which leads to the cleanup in onDestroy.
    		finish();
    	}
    	
    	// native sound
    	public void nPlay(String se){
    		// A non-numeric string throws NumberFormatException, and a number outside 0 to 4
    		// throws ArrayIndexOutOfBoundsException before anything plays.
    		int x = Integer.parseInt(se);
    		// Plays at full left and right volume, priority 0, no loop and normal rate.
    		soundPool.play(sound[x], 1, 1, 0, 0, 1);
    		// Set after playing so that the next poll shows the interstitial.
    		soundPlayed=1;
    	}

        // prompt
        public void nativeprompt(final String prompt) {
            AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
            alert.setTitle("Only Number");
            alert.setIcon(R.drawable.ic_launcher);
            final EditText editText = new EditText(MainActivity.this);
            // Caps the input at 200 characters.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
            editText.requestFocus();

            // only number
            editText.setRawInputType(InputType.TYPE_CLASS_PHONE);

            ViewGroup.LayoutParams editTextLayoutParams = new ViewGroup.LayoutParams(
               ViewGroup.LayoutParams.MATCH_PARENT,
               ViewGroup.LayoutParams.WRAP_CONTENT
            );

            editText.setLayoutParams(editTextLayoutParams);

            LinearLayout linearLayout = new LinearLayout(MainActivity.this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.addView(editText);
            alert.setView(linearLayout);
            alert.setPositiveButton("SEND", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                                Editable value = editText.getText();
                                // Sends the original prompt and the typed text back to the page,
                                // so typing 12 for the prompt age loads javascript:reprompt('age',
                                // '12').
                                webView.loadUrl("javascript:reprompt('" + escapeJs(prompt) + "', '" + escapeJs(String.valueOf(value)) + "')");
                    }
            });
            alert.setNegativeButton("CLOSE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                        }
            });
            AlertDialog dialog = alert.show();
            // The window exists only after show, and this keeps the soft keyboard open while the
            // dialog is up.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
