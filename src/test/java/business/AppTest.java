/*
 * Robolectric tests that drive the topic list, article list, article page, consultation page and
 * hotline dialog. A one-time setup starts ClinicServer on a free port and routes HTTP through it
 * as a proxy, so article fetches reach the local server. openTopic and open turn a topic click
 * into a started UpdateOnlineActivity and pump the main looper until its progress dialog closes;
 * titles, loaded and click read or poke the resulting views.
 */
package business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baichuansh.R;
import com.baichuansh.RManager;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The app's jobs, run by Robolectric against the clinic's stand-in server from stubs/. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
	@BeforeClass
	public static void startClinicServer() throws Exception {
		String port = String.valueOf(freePort());
		// ClinicServer is in the default package, which a packaged class can't import, so it is
		// found by name; invoke with a null target calls the static main.
		Class.forName("ClinicServer").getMethod("main", String[].class).invoke(null, (Object) new String[] {port});
		// These JVM-wide proxy properties send HttpURLConnection requests to the local server
		// whatever host their URLs name; failedFetchReadsTheCache swaps the port to break fetches.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
	}

	@Test
	public void topicListShowsHeadersAndItems() {
		ListView list = buildActivity(TestActivity.class).setup().get().findViewById(R.id.group_list);
		ListAdapter adapter = list.getAdapter();
		// 27 rows are 6 disabled headers plus 21 topics.
		assertEquals(27, adapter.getCount());
		List<Integer> headers = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView row = (TextView) adapter.getView(i, null, list);
			assertEquals(adapter.getItem(i), row.getText().toString());
			if (!adapter.isEnabled(i)) {
				headers.add(i);
			}
			// only group_list_item_tag has a background
			assertEquals(adapter.isEnabled(i), row.getBackground() == null);
		}
		// These header positions split the 21 topics into groups of 4, 3, 5, 2, 3 and 4.
		assertEquals(Arrays.asList(0, 5, 9, 15, 18, 22), headers);
	}

	@Test
	public void topicClickOpensArticleList() {
		TestActivity activity = buildActivity(TestActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.group_list);
		// Position 12 is the third topic after the header at 9; groupid is expected to be the raw
		// list position, headers included.
		list.performItemClick(null, 12, 12);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(UpdateOnlineActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("附件炎", intent.getStringExtra("title"));
		assertEquals(4, intent.getIntExtra("btnnumber", 0));
		assertEquals(12, intent.getIntExtra("groupid", 0));
	}

	@Test
	public void articleListIsFetchedAndCached() throws Exception {
		UpdateOnlineActivity activity = openTopic(10);
		assertEquals("阴道炎", ((TextView) activity.findViewById(R.id.text_title_list)).getText().toString());
		assertEquals(Arrays.asList("阴道炎的种类", "阴道炎反复发作怎么办"), titles(activity));
		// getFileStreamPath points into the app's private files directory, and length() is 0 for a
		// missing file, so this also proves the file exists.
		assertTrue(activity.getFileStreamPath("mycontent_410.b3g").length() > 0);
	}

	@Test
	public void btnnumberPicksTheTopic() throws Exception {
		String[][] cases = {{"1", "人流前注意事项"}, {"3", "宫颈糜烂的症状"}, {"5", "阴道炎的预防"}, {"0", "女性健康小常识"}};
		for (String[] c : cases) {
			Intent intent = new Intent().putExtra("btnnumber", Integer.parseInt(c[0]));
			// Each case sets only btnnumber, so the first article title depends on that number
			// alone; 0 still yields a list.
			assertEquals(c[1], titles(open(intent)).get(0));
		}
	}

	@Test
	public void failedFetchReadsTheCache() throws Exception {
		openTopic(10);
		openTopic(23);
		String port = System.getProperty("http.proxyPort");
		// After freePort closes its socket nothing normally listens on that port, so every fetch
		// fails to connect; the finally block restores the working port for later tests.
		System.setProperty("http.proxyPort", String.valueOf(freePort()));
		try {
			assertEquals(Arrays.asList("阴道炎的种类", "阴道炎反复发作怎么办"), titles(openTopic(10)));
			// Topic 10 was cached while the server was up and falls back without any toast.
			assertEquals(null, ShadowToast.getTextOfLatestToast());
			openTopic(23);
			// Topic 23 was also opened while the server was up, yet now gets the network-error
			// toast, unlike topic 10.
			assertEquals("网络异常，请检查网络！", ShadowToast.getTextOfLatestToast());
			// Topic 11 was never opened in this test; titles gives an empty list whether the
			// adapter is empty or absent.
			assertEquals(new ArrayList<String>(), titles(openTopic(11)));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void noNetworkOffersWirelessSettings() throws Exception {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the test expects a toast and a 连接网络 dialog instead of a list.
		shadowOf(manager).setActiveNetworkInfo(null);
		UpdateOnlineActivity activity = openTopic(10);
		assertEquals("当前的网络连接不可用", ShadowToast.getTextOfLatestToast());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals("连接网络", shadowOf(dialog).getTitle().toString());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		// The positive button must start the wireless settings screen for a result, not with a
		// plain startActivity.
		assertEquals("android.settings.WIRELESS_SETTINGS",
				shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void articleClickShowsTheArticle() throws Exception {
		UpdateOnlineActivity activity = openTopic(1);
		((ListView) activity.findViewById(R.id.listView)).performItemClick(null, 1, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The click must put titleId, title and url into the intent; ShowContentActivity then
		// shows the title and loads the url unchanged.
		assertEquals("2553", intent.getStringExtra("titleId"));
		ShowContentActivity page = buildActivity(ShowContentActivity.class, intent).setup().get();
		assertEquals("早孕检查做什么", ((TextView) page.findViewById(R.id.text_title)).getText().toString());
		assertEquals("http://3g.clinic.example/article/2553-2.html", loaded(page));
	}

	@Test
	public void articleListLooksPressedThenReleased() throws Exception {
		ListView list = openTopic(1).findViewById(R.id.listView);
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// assertSame demands the very bitmap objects RManager holds, so the list must reuse them;
		// the up event must restore list_up.
		assertSame(RManager.getInstance().list_down, ((BitmapDrawable) list.getBackground()).getBitmap());
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertSame(RManager.getInstance().list_up, ((BitmapDrawable) list.getBackground()).getBitmap());
	}

	@Test
	public void button1OpensConsultationPage() throws Exception {
		// button1 exists on both the topic screen and the article list, and each must open the
		// consultation page.
		for (Activity activity : new Activity[] {buildActivity(TestActivity.class).setup().get(), openTopic(1)}) {
			activity.findViewById(R.id.button1).performClick();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals("http://3g.clinic.example/zixun.html",
					loaded(buildActivity(Zaixianzixun.class, intent).setup().get()));
		}
	}

	@Test
	public void hotlineDialsTheNumber() {
		TestActivity activity = buildActivity(TestActivity.class).setup().get();
		View hotline = activity.findViewById(R.id.group_img);
		hotline.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("4000000000"));
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		// The negative button must close the dialog and start nothing; the positive one must start
		// a dial intent for the same number.
		assertFalse(dialog.isShowing());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		hotline.performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
	}

	@Test
	public void usageStatisticsRunOnResumeAndPause() {
		// StatService.onResume and onPause: the real Baidu SDK, with no app key
		ActivityController<UpdateOnlineActivity> controller = buildActivity(UpdateOnlineActivity.class).setup();
		// isResumed is called by name through ReflectionHelpers; resume and pause must complete
		// without throwing.
		assertTrue(ReflectionHelpers.<Boolean>callInstanceMethod(controller.get(), "isResumed"));
		assertFalse(ReflectionHelpers.<Boolean>callInstanceMethod(controller.pause().get(), "isResumed"));
	}

	/**
	 * Clicks a row of a fresh topic screen and opens the UpdateOnlineActivity it started, carrying
	 * its extras.
	 */
	private static UpdateOnlineActivity openTopic(int position) throws InterruptedException {
		TestActivity topics = buildActivity(TestActivity.class).setup().get();
		((ListView) topics.findViewById(R.id.group_list)).performItemClick(null, position, position);
		return open(shadowOf(topics).getNextStartedActivity());
	}

	/** Starts UpdateOnlineActivity and waits until its load has ended and the progress dialog is gone. */
	private static UpdateOnlineActivity open(Intent intent) throws InterruptedException {
		UpdateOnlineActivity activity = buildActivity(UpdateOnlineActivity.class, intent).setup().get();
		// The latest dialog shown during setup is taken to be the progress dialog.
		Dialog progress = ShadowDialog.getLatestDialog();
		// Polls up to 500 times at 20 ms, about 10 seconds, idling the main looper each round so
		// the background load can deliver its result; past the limit it returns whatever state the
		// activity reached.
		for (int i = 0; i < 500 && progress.isShowing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	private static List<String> titles(Activity activity) {
		ListAdapter adapter = ((ListView) activity.findViewById(R.id.listView)).getAdapter();
		List<String> titles = new ArrayList<>();
		// adapter is null when no list was ever set, which gives an empty result rather than a
		// crash.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			titles.add((String) adapter.getItem(i));
		}
		return titles;
	}

	private static String loaded(Activity activity) {
		// Robolectric's WebView records loadUrl calls instead of fetching, so this returns the
		// address without any network access.
		return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs the click's posted work, such as dismissal or starting the next activity,
		// before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int freePort() throws Exception {
		// Port 0 lets the OS pick a free port; the socket closes on return, so the number is only
		// likely to be free when reused.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}
}
