/*
 * Loads a list of article titles and urls for one column from a web JSON endpoint and opens the
 * chosen item in ShowContentActivity. onCreate picks a column id from the btnnumber and groupid
 * extras, shows a progress dialog and starts MyTask. On that worker thread, load fetches and
 * parses the JSON, fills title_list and listVos, and saves them to a private cache file. If the
 * response cannot be parsed, load reads the cache file instead. MyTask then posts message 1 or 2
 * to mHandler, which on the main thread either binds title_list to the ListView or shows an error
 * toast, and in both cases dismisses the dialog.
 */
package business;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baichuansh.R;
import com.baichuansh.RManager;
import com.baidu.mobstat.StatService;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateOnlineActivity extends Activity {
	/**
	 * Titles shown in the list. load fills it on the worker thread and mHandler reads it after
	 * message 1.
	 */
	private List<String> title_list = new ArrayList<String>();
	private ListView listView;
	private TextView textView;
	private String title;
	private BitmapDrawable up;
	private BitmapDrawable down;
	private ListListener listener = new ListListener();

	/**
	 * Runs parallel to title_list, so index i in both refers to the same item.
	 */
	private List<ListVo> listVos;

	private static final String URL = "http://3g.clinic.example";
	/**
	 * The column id is appended to this at request time, for example typeid=2196.
	 */
	private String strurl = URL
			+ "/webindex.php?m=appjson&a=GetTypeList&typeid=";
	/**
	 * Used when btnnumber is not 1, 3, 4 or 5, which includes the default 0 when the extra is
	 * missing.
	 */
	private String strTitleId = "1797";

	private int groupid;	//判断点击了哪个子栏目
	private RManager rMgr;
	
	private DialogToTel dialogToTel; 
	private ImageView imageView;
	private int btnnumber;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		rMgr=RManager.getInstance();
		// Called before list_up and list_down are read below.
		rMgr.initSource(this);
		setContentView(R.layout.show_context);

		/** 跳转到活动栏目超链接
		 * */
		View huodong_btn = findViewById(R.id.button1);
		huodong_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UpdateOnlineActivity.this,Zaixianzixun.class);
				UpdateOnlineActivity.this.startActivity(intent);
			}
		});
		/** 网络连接判断
		 * */
		ConnectivityManager cManager = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		// This check only warns the user. Loading still starts below, and with no network load
		// falls back to the cache.
		if (info == null) {
			Toast.makeText(this, "当前的网络连接不可用", Toast.LENGTH_SHORT).show();
			new AlertDialog.Builder(this)  
	        .setTitle("连接网络")  
	        .setMessage("是否连接网络？")  
	        .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
	            public void onClick(DialogInterface dialog, int whichButton) {  
	            dialog.dismiss();
	            UpdateOnlineActivity.this.startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS),1); 
	             
	            }  
	        })  
	        .setNegativeButton("取消",new DialogInterface.OnClickListener() {  
                public void onClick(DialogInterface dialog, int whichButton) {  
                dialog.cancel();  
               }  
             }).show();
		} else {
			if (!info.isAvailable()) {
				Log.i("通知", "当前的网络连接不可用");
				Toast.makeText(this, "当前的网络连接不可用", Toast.LENGTH_SHORT).show();
			} 
		}
		
		
		
		
		// Each value selects a fixed column id. Value 4 comes from TestActivity and also uses
		// groupid.
		btnnumber = getIntent().getIntExtra("btnnumber", 0);
		groupid = getIntent().getIntExtra("groupid", 0);
		if (btnnumber == 1) {
			strTitleId = "2196";
			System.out.println("UpdateOnlineActivity.onCreate()"+strTitleId);
		} else if (btnnumber == 3) {
			strTitleId = "2198";
		} else if (btnnumber == 5) {
			strTitleId = "2199";
		} else if(btnnumber==4){
			/**
			 * 按 TestActivity 列表中的位置取栏目 id，分组标题的位置为 0
			 */
			int[] tid=new int[]{0,2553,2554,2555,2556,0,2566,2567,2568,
				          0,2557,2558,2559,2560,2561,0,2572,2573,0,2569,2570,2571,0,
				          2562,2563,2564,2565};
			// Indexed by the TestActivity row position. For example, groupid 6 gives tid[6] =
			// 2566. The table has 27 entries, the same count as that list.
			strTitleId=Integer.toString(tid[groupid]);
		}
		title = getIntent().getStringExtra("title");
		listView = this.findViewById(R.id.listView);
		textView = this.findViewById(R.id.text_title_list);
		textView.setText(title);
		up = new BitmapDrawable(rMgr.list_up);
		down = new BitmapDrawable(rMgr.list_down);
		// Created before MyTask starts, so mHandler always has a dialog to dismiss.
		progressDialog = ProgressDialog.show(this, "请稍等...", "获取数据中...", true);
		progressDialog.setCancelable(true);

		new MyTask().start();
		
		imageView=findViewById(R.id.list_img);
		dialogToTel=new DialogToTel();
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogToTel.showDialog(UpdateOnlineActivity.this);
			}
		});
	}

	// 从网络加载栏目列表并缓存，解析失败时读取本地缓存
	public void load(String title) {
		// listVos is replaced here, but title_list is only ever appended to.
		listVos = new ArrayList<ListVo>();

		// Returns an empty string when the request fails. new JSONArray("") then throws
		// JSONException, which sends control to the cache branch.
		String result = getTextFromUrl(strurl + strTitleId); 
		try {

			String s = "";
			JSONArray jsonArray = new JSONArray(result);

			for (int i = 0; i < jsonArray.length(); i++) {
				// Puts the separator a:a before every item except the first. Two items A/u1 and
				// B/u2 give "Ac:cu1a:aBc:cu2".
				if (!s.trim().equals("")) {
					s += "a:a";
				}
				JSONObject jsonitem = new JSONObject(jsonArray.optString(i));
				ListVo listVo = new ListVo();
				String sTitle = jsonitem.optString("title");
				String sUrl = jsonitem.optString("url");
				listVo.setStrTitle(sTitle);
				listVo.setStrUrl(sUrl);
				title_list.add(sTitle);
				listVos.add(listVo);

				s += sTitle + "c:c" + sUrl;
			}
			// The cache is rewritten only after a successful parse. An empty array saves an empty
			// string.
			SaveData(title, s);
		} catch (JSONException e) {

			try {
				// A missing cache file throws FileNotFoundException, an IOException. The list is
				// then left empty, and MyTask sends message 2.
				FileInputStream fin = openFileInput(title);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int len = 0;

				while ((len = fin.read(buf)) != -1) {
					bos.write(buf, 0, len);
				}
				bos.close();
				fin.close();
				String s = bos.toString();

				// Undoes the format written above: first split into items on a:a, then each item
				// into title and url on c:c.
				String[] items = s.split("a:a");
				for (int i = 0; i < items.length; i++) {
					ListVo listVo = new ListVo();
					String[] fiArray = items[i].split("c:c");
					String sTitle = fiArray[0];
					// If an item has an empty url, split drops the trailing empty string and
					// leaves one element, so this read throws. The exception leaves load and
					// MyTask reports message 2.
					String sUrl = fiArray[1];
					listVo.setStrTitle(sTitle);
					listVo.setStrUrl(sUrl);
					title_list.add(sTitle);
					listVos.add(listVo);
				}
			} catch (IOException e1) {
				System.out.println("========    IOException");
				// Wraps the error so it leaves load, and MyTask's catch turns it into message 2.
				throw new RuntimeException(e1);
			}
		}

	}

	/**
	 * Overwrites the named private file. On IOException it returns false instead of throwing, so a
	 * failed write does not stop loading.
	 */
	private boolean SaveData(String fileName, String savetext) {
		try {
			FileOutputStream fout = this.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			fout.write(savetext.getBytes());
			fout.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Joins the response lines without newlines. Any exception ends reading and returns whatever
	 * was read so far, possibly nothing.
	 */
	private String getTextFromUrl(String url) {
		StringBuffer sb = new StringBuffer();
		BufferedReader br = null;
		try {
			URL u = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String s = null;
			while ((s = br.readLine()) != null) {
				sb.append(s);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// If the connection failed before br was set, this throws NullPointerException,
				// which the inner catch absorbs.
				br.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	class ListListener implements View.OnTouchListener,
			AdapterView.OnItemClickListener {
		// === ItemClick ====
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			intent.setClass(UpdateOnlineActivity.this, ShowContentActivity.class);
			// Without loaded items only the title and btnnumber are sent. Otherwise the url and
			// column id go along as well.
			if (listVos==null || listVos.isEmpty()) {
				intent.putExtra("title", title_list.get(position));
				intent.putExtra("btnnumber", btnnumber);
				System.out.println("btnnumber  "+btnnumber);
				
			} else {
				intent.putExtra("title", listVos.get(position).getStrTitle());
				intent.putExtra("url", listVos.get(position).getStrUrl());
				intent.putExtra("titleId", strTitleId);
				intent.putExtra("btnnumber", btnnumber);
			}
			// The position indexes listVos and title_list alike, because load appends to both
			// together.
			intent.putExtra("position", position);
			startActivity(intent);
		}

		// === ItemTouch ====
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Swaps the list background while it is pressed and restores it when the press ends or
			// is cancelled.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setBackgroundDrawable(down);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				v.setBackgroundDrawable(up);
				break;
			}
			// Returning false lets the ListView still handle the touch for scrolling and item
			// clicks.
			return false;
		}
	}

	// 加载数据的线程
	class MyTask extends Thread {
		public void run() {
			try {
				// The cache name combines the two extras. For example, btnnumber 4 and groupid 10
				// give mycontent_410.b3g.
				UpdateOnlineActivity.this.load("mycontent_"+btnnumber+groupid+".b3g");
				Message m = new Message();
				m.what = 1;
				// Sent even when the parsed list is empty, which binds an empty adapter.
				mHandler.sendMessage(m);

			} catch (Exception e) {
				Message m = new Message();
				m.what = 2;
				mHandler.sendMessage(m);
			}
		}
	}

	private ProgressDialog progressDialog = null;
	/**
	 * Created on the main thread when the activity is constructed, so handleMessage runs there
	 * even though MyTask sends from its own thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				// Binds title_list and sets the listener only after loading, so clicks cannot
				// arrive before the data exists.
				UpdateOnlineActivity.this.listView.setAdapter(new ArrayAdapter<String>(
						UpdateOnlineActivity.this, R.layout.item, title_list));
				UpdateOnlineActivity.this.listView.setOnItemClickListener(listener);
				UpdateOnlineActivity.this.listView.setOnTouchListener(listener);
				progressDialog.dismiss();
				break;
			}
			case 2: {
				Toast.makeText(UpdateOnlineActivity.this, "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
				break;
			}
			}
		}
	};

	@Override public void onResume() {
		super.onResume();
		//百度统计
		StatService.onResume(this);
	}
	@Override public void onPause() {
		super.onPause();
		//百度统计
		StatService.onPause(this);
	}
	
}
