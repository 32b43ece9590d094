/*
 * Reads every saved slideshow row once in onCreate into maps keyed id, name, url and time, then
 * closes the database before the list shows. The adapter draws the rows and plays one by opening
 * PlayVideoActivity with its name. showDeleteBtn and showShareBtn act on a row by its list
 * position.
 */
package com.bravolio;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravolio.adapter.ViewSlideAdapter;
import com.bravolio.database.Saved_video_DB;
import com.bravolio.tools.DettolConst;
import com.bravolio.tools.DettolConstFunction;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The saved slideshows: play, delete or share each.
 */
public class ViewSildeActivity extends BaseActivity {

	private List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
	private ViewSlideAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_silde_layout);
		DettolConstFunction.setTextTypeface(this, (TextView) findViewById(R.id.title_text));
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		Saved_video_DB db = new Saved_video_DB();
		db.openDB(this);
		db.query();
		Cursor c = db.cursor;
		// columns: 0 _id, 1 vname, 2 vurl (photo paths joined by ","), 3 start, 4 end
		while (c != null && c.moveToNext()) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("id", c.getInt(0));
			row.put("name", c.getString(1));
			// The first photo path stands for the slideshow: for "a.jpg,b.jpg" the url is "a.jpg".
			row.put("url", c.getString(2).split(",")[0]);
			// The label is start and end joined by a dash.
			row.put("time", c.getString(3) + "-" + c.getString(4));
			datas.add(row);
		}
		// The rows are already copied into datas, so the cursor and database can close here.
		db.closeCursor();
		db.closeDB();
		ListView listView = (ListView) findViewById(R.id.listView1);
		adapter = new ViewSlideAdapter(this, listView, getLayoutInflater(), datas);
		adapter.setOnPlayListener(new ViewSlideAdapter.OnPlayListener() {
			@Override
			public void onPlay(Map<String, Object> entity) {
				Intent intent = new Intent(ViewSildeActivity.this, PlayVideoActivity.class);
				intent.putExtra("vname", entity.get("name").toString());
				startActivity(intent);
			}
		});
		listView.setAdapter(adapter);
	}

	public void showDeleteBtn(int id, int pos) {
		// pos indexes datas, so it must be the adapter's position for the same row.
		adapter.showDialogToDelete(datas.get(pos).get("name").toString(), id, pos);
	}

	public void showShareBtn(int id, int pos) {
		String name = datas.get(pos).get("name").toString();
		// The video is looked up by name under SDCarePath + "video/", so a slideshow's mp4 file
		// must be named after its vname.
		MyTimeActivity.share(this, name, datas.get(pos).get("url").toString(),
				DettolConst.SDCarePath + "video/" + name + ".mp4", null);
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, MainVerticalActivity.class);
		// CLEAR_TOP returns to an existing main screen instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
