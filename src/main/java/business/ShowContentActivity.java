/*
 * Reads the title and url extras of its starting intent, shows the title and loads the url in the
 * WebView; a missing extra arrives as null.
 */
package business;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.baichuansh.R;

/**
 * Shows an article picked in UpdateOnlineActivity: its title, and its page (url) in a WebView.
 */
public class ShowContentActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_content);

		TextView textView = findViewById(R.id.text_title);
		textView.setText(getIntent().getStringExtra("title"));
		WebView webView = findViewById(R.id.webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
