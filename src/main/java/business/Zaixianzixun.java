/*
 * Hides the window title and loads the address in the zixun_url string resource into the layout's
 * WebView; nothing else happens after creation.
 */
package business;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.baichuansh.R;

/**
 * 在线咨询: the clinic's online-consultation page in a WebView.
 */
public class Zaixianzixun extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zaixianzixun);

		WebView webView = findViewById(R.id.webView);
		webView.loadUrl(getString(R.string.zixun_url));
	}
}
