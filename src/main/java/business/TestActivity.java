/*
 * Shows a fixed, grouped list of topics in which heading rows use their own layout and cannot be
 * clicked. setData fills two lists: every row goes into list in display order, and the headings
 * also go into listTag. GroupListAdapter checks each row against listTag to choose its layout and
 * its enabled state. Tapping an ordinary row opens UpdateOnlineActivity with the row text as
 * title, btnnumber 4 and the row's position as groupid. UpdateOnlineActivity then maps that
 * position through its own id table, so the row order here must stay in step with that table.
 */
package business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baichuansh.R;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends Activity{
	/**
	 * Every row in display order. A row's index is the groupid sent to UpdateOnlineActivity.
	 */
	private List<String> list;
	
	/**
	 * The heading rows. They are matched with equals(), so trailing spaces are part of the match.
	 */
	private List<String> listTag;
	private GroupListAdapter adapter=null;
	private DialogToTel dialogToTel;
	private ListView listView=null;
	private ImageView imageView;
	/**
	 * Both lists are created here so that they exist before onCreate calls setData and builds the
	 * adapter.
	 */
	public TestActivity(){
		list=new ArrayList<String>();
		listTag=new ArrayList<String>();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.group_list_activity);
		
		/** 跳转到活动栏目超链接
		 * */
		imageView=findViewById(R.id.group_img);
		View huodong_btn = findViewById(R.id.button1);
		
		huodong_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TestActivity.this,Zaixianzixun.class);
				TestActivity.this.startActivity(intent);
			}
		});
		dialogToTel=new DialogToTel();
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogToTel.showDialog(TestActivity.this);
			}
		});
		// Fills the lists before the adapter wraps list, so the first layout already shows every
		// row.
		setData();
		adapter=new GroupListAdapter(this, list,listTag);
		listView=findViewById(R.id.group_list);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent();
				intent.setClass(TestActivity.this, UpdateOnlineActivity.class);
				
				// Only enabled rows reach this listener. For example, the row at position 6 (first
				// item of the second group) sends groupid 6.
				intent.putExtra("title", list.get(position));

				intent.putExtra("btnnumber", 4);
				intent.putExtra("groupid", position);
				
				TestActivity.this.startActivity(intent);
			}
		});
	}
	
	
	/**
	 * Appends six groups, each a heading added to both lists followed by its items. That gives 27
	 * rows with headings at positions 0, 5, 9, 15, 18 and 22. Reordering rows shifts the positions
	 * that UpdateOnlineActivity looks up.
	 */
	public void setData(){
		list.add("无痛人流 ");
		listTag.add("无痛人流 ");
		list.add("早孕检查");
		// Differs from the heading at position 0 only in its trailing spaces, so listTag.contains
		// does not match it and it stays a normal, clickable item.
		list.add("无痛人流     ");
		list.add("宫外孕");
		list.add("避孕常识 ");
		
		
		list.add("宫颈疾病 ");
		listTag.add("宫颈疾病 ");
		list.add("宫颈糜烂");
		list.add("宫颈息肉");
		list.add("宫颈囊肿  ");
		
		
		
		list.add("妇科炎症");
		listTag.add("妇科炎症");
		list.add("阴道炎");
		list.add("盆腔炎 ");
		list.add("附件炎");
		list.add("白带异常");
		list.add("外阴瘙痒 ");
		
		
		list.add("私密整形");
		listTag.add("私密整形");
		list.add("处女膜修复 ");
		list.add("阴道紧缩术");
		
		
		
		list.add("不孕不育 ");
		listTag.add("不孕不育 ");
		list.add("输卵管不孕");
		list.add("卵巢性不孕 ");
		list.add("习惯性流产  ");
		
		
		
		list.add("妇科肿瘤 ");
		listTag.add("妇科肿瘤 ");
		list.add("子宫肌瘤  ");
		list.add("子宫息肉");
		list.add("月经不调  ");
		list.add("卵巢囊肿 ");
	}
	
	private static class GroupListAdapter extends ArrayAdapter<String>{
		private List<String> listTag=null;
		public GroupListAdapter(Context context,List<String> objects,List<String> listTag) {
			// getView inflates its own layouts, so the resource id passed here is not used for
			// drawing.
			super(context, 0, objects);
			this.listTag=listTag;
			
		}
		public boolean isEnabled(int position) {
			// Headings report disabled, so the ListView sends no item clicks for them.
			return listTag.contains(getItem(position))?false:super.isEnabled(position);
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// Picks the heading layout or the item layout. Both layouts must contain
			// group_list_item_text.
			if(listTag.contains(getItem(position))){
				view=LayoutInflater.from(getContext()).inflate(R.layout.group_list_item_tag,null);
			}else {
				view=LayoutInflater.from(getContext()).inflate(R.layout.group_list_item,null);			
			}
			TextView textView=view.findViewById(R.id.group_list_item_text);
			textView.setText(getItem(position));
			return view;
		}
		
		
		
	}
	
}
