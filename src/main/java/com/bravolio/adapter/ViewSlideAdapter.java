/*
 * Lists entries given as maps with the keys name, time, id and url in a ListView, one row each
 * with a title, a date, a thumbnail and play, delete and share buttons. Thumbnails load lazily:
 * getView shows only a bitmap already in the memory cache, while the adapter, as the list's scroll
 * listener, starts a BitmapWorkerTask for each uncached visible row when scrolling stops (and once
 * when rows first appear) and cancels pending tasks when scrolling starts. Each task finds the
 * row's url by id, decodes the bitmap off the main thread, caches it under the id and sets it on
 * the ImageView whose tag still holds that id. Play goes to a registered listener, and delete and
 * share pass the row's id and position to the activity.
 */
package com.bravolio.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravolio.R;
import com.bravolio.ViewSildeActivity;
import com.bravolio.database.Saved_video_DB;
import com.bravolio.tools.DettolConstFunction;
import com.bravolio.tools.LruCache;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ViewSlideAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

	private List<Map<String, Object>> datasList;
	private LayoutInflater inflater;

	/**
	 * Keyed by the row id as a string; sizeOf counts each bitmap as rowBytes times height, and the
	 * limit is a quarter of the heap limit, e.g. 64 MB of a 256 MB heap.
	 */
	LruCache<String, Bitmap> mMemoryCache;

	/**
	 * Tasks started by loadBitmap and not yet finished; onPostExecute removes a finished task and
	 * cancelAllTasks empties the set.
	 */
	private Set<BitmapWorkerTask> taskCollection;

	private ListView listView;
	Saved_video_DB saved_video_DB;

	private ViewSildeActivity context;

	private OnPlayListener onPlayListener;

	/**
	 * Last values from onScroll, kept so that onScrollStateChanged can load the rows on screen
	 * when scrolling stops.
	 */
	private int mFirstVisibleItem;

	private int mVisibleItemCount;

	private boolean isHaveCheckBox;

	/**
	 * onScrollStateChanged is not called until the user scrolls, so onScroll does the first load
	 * once, as soon as any row is visible.
	 */
	private boolean isFirstEnter = true;

	public ViewSlideAdapter(ViewSildeActivity context, ListView listView,
			LayoutInflater inflater, List<Map<String, Object>> datas) {
		super();
		this.context = context;
		this.inflater = inflater;
		this.datasList = datas;

		this.listView = listView;

		saved_video_DB = new Saved_video_DB();

		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		int cacheSize = maxMemory / 4;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {

			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
		taskCollection = new HashSet<BitmapWorkerTask>();

		Log.e("", "\u8fdb\u5165adapter");

		this.listView.setOnScrollListener(this);
	}

	@Override
	public int getCount() {
		return datasList.size();
	}

	@Override
	public Object getItem(int pos) {
		return datasList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	public OnPlayListener getOnPlayListener() {
		return onPlayListener;
	}

	public void setOnPlayListener(OnPlayListener onPlayListener) {
		this.onPlayListener = onPlayListener;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();

		if (view == null) {
			view = inflater.inflate(R.layout.view_silde_item_layout, null);
			holder.icon_photo = (ImageView) view.findViewById(R.id.icon_photo);
			holder.title_text = (TextView) view.findViewById(R.id.title_name);
			holder.date_text = (TextView) view.findViewById(R.id.date_text);
			holder.play_btn = (Button) view.findViewById(R.id.play_btn);
			holder.delete_btn = (Button) view.findViewById(R.id.delete_btn);
			holder.share_btn = (Button) view.findViewById(R.id.share_btn);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Even positions get plain white and odd ones the list_bg drawable, giving alternating
		// stripes.
		if (position % 2 == 0) {
			view.setBackgroundColor(Color.WHITE);
		} else {
			view.setBackgroundResource(R.drawable.list_bg);
		} 

		// name and time must be present in every row's map, or toString throws.
		holder.title_text.setText(datasList.get(position).get("name")
				.toString());
		holder.date_text.setText(datasList.get(position).get("time").toString());

		String photo_id = datasList.get(position).get("id").toString();
		// The id tag lets a finished task find this ImageView; once the view is reused for another
		// row the tag changes and the old task's bitmap no longer lands here.
		holder.icon_photo.setTag(photo_id);

		Bitmap bitmap;
		// A cache miss sets null, which clears the image a recycled view still shows from its
		// previous row.
		if (mMemoryCache.get(photo_id) == null) {
			bitmap = null;
		} else {
			bitmap = mMemoryCache.get(photo_id);
		}
		holder.icon_photo.setImageBitmap(bitmap);

		// A focusable button inside a ListView row keeps the row itself from taking item clicks,
		// so all three are made non-focusable.
		holder.play_btn.setFocusable(false);
		holder.play_btn.setFocusableInTouchMode(false);
		holder.delete_btn.setFocusable(false);
		holder.delete_btn.setFocusableInTouchMode(false);
		holder.share_btn.setFocusable(false);
		holder.share_btn.setFocusableInTouchMode(false);

		// Each button keeps the position in its tag and the listener reads it back on click, so a
		// recycled view always acts on the row it is currently bound to.
		holder.play_btn.setTag(position);
		holder.play_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int postion = (Integer) v.getTag();

				if (onPlayListener != null) {
					onPlayListener.onPlay(datasList.get(postion));
				}
			}
		});


		holder.delete_btn.setTag(position);
		holder.delete_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				// The delete and share listeners cast the id to Integer, so the id value in each
				// map must be an Integer, not a string.
				context.showDeleteBtn(
						(Integer) datasList.get(pos).get("id"), pos);
			}
		});
		holder.share_btn.setTag(position);
		holder.share_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				context.showShareBtn(
						(Integer) datasList.get(pos).get("id"), pos);
			}
		});

		return view;
	}

	class ViewHolder {
		ImageView icon_photo;
		TextView title_text;
		TextView date_text;
		Button play_btn;
		Button delete_btn;
		Button share_btn;
	}

    public interface OnPlayListener {
        void onPlay(Map<String, Object> entity);
    }

	/**
	 * position must be the row's current index in datasList, since it is removed by index after
	 * the database row is deleted by id.
	 */
	public void showDialogToDelete(String name, final int id,
			final int position) {
		new AlertDialog.Builder(context)
				.setTitle("\u5220\u9664")
				.setMessage("\u786e\u5b9a\u8981\u5220\u9664\u2018" + name + "\u2019?")
				.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						saved_video_DB.openDB(context);
						saved_video_DB.delete(id);
						// Locks on the same list that BitmapWorkerTask scans on its background
						// thread.
						synchronized (datasList) {
							datasList.remove(position);
						}

						notifyDataSetChanged();
						dialog.dismiss();
					}
				})
				.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	public class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {

		private String imageUrl_id;

		@Override
		protected Bitmap doInBackground(String... params) {

			// The scan looks for the row with this id; if several match, the last one's url wins,
			// and if none match, path stays empty.
			imageUrl_id = params[0];
			String path = "";
			synchronized (datasList) {
				for(int i=0;i<datasList.size();i++){
					String id = datasList.get(i).get("id").toString();
					if(id.equals(imageUrl_id)){
						path = datasList.get(i).get("url").toString();
					}
				}
			}

			Bitmap bitmap = DettolConstFunction.getBitmap(
					path, context);

			if (bitmap != null) {
				// Even a task cancelled mid-decode still stores its bitmap here, so the next load
				// after scrolling stops finds it in the cache.
				addBitmapToMemoryCache(params[0], bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);

			// findViewWithTag returns null when no visible row still carries this id, and the
			// bitmap then waits in the cache.
			ImageView imageView = (ImageView) listView.findViewWithTag(imageUrl_id);
			if (imageView != null && bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
			taskCollection.remove(this);
		}
	}

	/**
	 * Covers positions firstVisibleItem to firstVisibleItem + visibleItemCount - 1, e.g. 3 and 5
	 * give rows 3 to 7. Any exception, such as an index past the list end, is logged and ends the
	 * loop.
	 */
	public void loadBitmap(int firstVisibleItem, int visibleItemCount) {
		try {
			for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
				String imageUrl_id = datasList.get(i).get("id").toString();
				Bitmap bitmap = mMemoryCache.get(imageUrl_id);
				if (bitmap == null) {
					BitmapWorkerTask task = new BitmapWorkerTask();
					taskCollection.add(task);
					task.execute(imageUrl_id);
				} else {
					ImageView imageView = (ImageView) listView.findViewWithTag(imageUrl_id);
					if (imageView != null && bitmap != null) {
						imageView.setImageBitmap(bitmap);
					}
				}
			}
		} catch (Exception e) {
			Log.e("loadBitmap", "" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * cancel(false) lets a running doInBackground finish. A cancelled task gets onCancelled
	 * instead of onPostExecute, so the cancelled tasks leave taskCollection here.
	 */
	public void cancelAllTasks() {
		if (taskCollection != null) {
			for (BitmapWorkerTask task : taskCollection) {
				task.cancel(false);
			}
			taskCollection.clear();
		}
	}

	private void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// The first bitmap stored for a key stays; a later decode of the same id is dropped.
		if (mMemoryCache.get(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mFirstVisibleItem = firstVisibleItem;
		mVisibleItemCount = visibleItemCount;
		if (isFirstEnter && visibleItemCount > 0) {
			loadBitmap(firstVisibleItem, visibleItemCount);
			isFirstEnter = false;
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads when the list comes to rest; touch scrolling or flinging cancels the pending tasks
		// instead.
		if (scrollState == SCROLL_STATE_IDLE) {
			loadBitmap(mFirstVisibleItem, mVisibleItemCount);
		} else {
			cancelAllTasks();
		}

	}

}
