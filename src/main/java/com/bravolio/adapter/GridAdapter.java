/*
 * Feeds a GridView of photo tiles from a list of maps, each with a "data" local path or URL and,
 * depending on mode, "state", "uiqid", "time", "pid" and "purl" entries. getView shows a cached
 * bitmap or a default drawable at once, and real images come later from BitmapWorkerTask runs.
 * Those runs start once when the grid first shows items and again whenever scrolling stops; they
 * are cancelled while the grid moves. Finished bitmaps go into a memory LruCache keyed by
 * DettolConstFunction.getImageUID of the path, and each one reaches its tile because every
 * ImageView is tagged with its item map and found again with findViewWithTag. Remote images are
 * downloaded to the big folder, a thumbnail is saved under small, and the database row is updated
 * with both paths.
 */
package com.bravolio.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.bravolio.R;
import com.bravolio.database.Saved_photo_DB;
import com.bravolio.tools.DettolConst;
import com.bravolio.tools.DettolConstFunction;
import com.bravolio.tools.ImageProcessor;
import com.bravolio.tools.LruCache;
import com.bravolio.tools.ThumbsTools;
import com.fugu.http.HttpSession;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves as both the adapter and the grid's scroll listener, so load and cancel decisions follow
 * the grid's scroll events.
 */
public class GridAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
	/**
	 * Called only in browse mode, with the tapped item's uiqid, data, time, pid and purl entries.
	 */
	public interface OnMyItemClickLisenter {
		public void OnClick(String uiqid, String data, long time, int pid,
				String purl);
	}

	Context context;
	private List<Map<String, Object>> dataLists;
	LayoutInflater inflater;

	private OnMyItemClickLisenter onMyItemClickLisenter;

	public OnMyItemClickLisenter getOnMyItemClickLisenter() {
		return onMyItemClickLisenter;
	}

	public void setOnMyItemClickLisenter(
			OnMyItemClickLisenter onMyItemClickLisenter) {
		this.onMyItemClickLisenter = onMyItemClickLisenter;
	}

	/**
	 * 图片缓存技术的核心类，用于缓存所有下载好的图片，在程序内存达到设定值时会将最少最近使用的图片移除掉。
	 */
	LruCache<String, Bitmap> mMemoryCache;

	/**
	 * GridView的实例
	 */
	GridView mGridView;

	/**
	 * 第一张可见图片的下标
	 */
	private int mFirstVisibleItem;

	/**
	 * 一屏有多少张图片可见
	 */
	private int mVisibleItemCount;

	/**
	 * 记录所有正在下载或等待下载的任务。
	 */
	private Set<BitmapWorkerTask> taskCollection;

	/**
	 * 图片保存大图的根路径
	 */
	private final String bigPath = DettolConst.SDCarePath + "big";

	private final String smollPath = DettolConst.SDCarePath + "small";

	/**
	 * Limit on items whose "state" is true; the dialog text repeats the number 5, so both must
	 * change together.
	 */
	int max_select_count = 5;

	/**
	 * 是否首次进入（首次进入时由onScroll开启下载任务）
	 */
	private boolean isFirstEnter = true;

	/**
	 * True gives selection mode (checkbox shown, taps toggle "state"); false gives browse mode
	 * (checkbox hidden, taps go to onMyItemClickLisenter).
	 */
	private boolean isHaveCheckBox = true;

	public GridAdapter(Context context, GridView mGridView,
			LayoutInflater inflater, List<Map<String, Object>> dataLists,
			boolean isHaveCheckBox) {
		super();
		this.context = context;
		this.dataLists = dataLists;
		this.inflater = inflater;
		this.mGridView = mGridView;

		this.isHaveCheckBox = isHaveCheckBox;
		// 缓存器
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		// A quarter of the heap limit in bytes; for example a 256 MB limit gives a 64 MB budget,
		// measured by sizeOf below.
		int cacheSize = maxMemory / 4;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {

			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Row bytes times rows, so the cache limit counts pixel memory rather than
				// entries.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
		taskCollection = new HashSet<BitmapWorkerTask>();
		// 设置滚动监听
		this.mGridView.setOnScrollListener(this);
	}

	public GridAdapter(Context context, GridView mGridView,
			LayoutInflater inflater, List<Map<String, Object>> dataLists) {
		this(context, mGridView, inflater, dataLists, true);
	}

	class ViewHolder {
		ImageView imageView;
		CheckBox checkBox;
	}

	public List<Map<String, Object>> getDataLists() {
		return dataLists;
	}

	public void setDataLists(List<Map<String, Object>> dataLists) {
		this.dataLists = dataLists;
	}

	@Override
	public int getCount() {
		return dataLists.size();
	}

	@Override
	public Object getItem(int position) {
		return dataLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so ids cannot tell items apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// For a recycled view this fresh holder is dropped and the one stored in the view's tag is
		// used instead.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.photo_grally_item_layout,
					null);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.photo_image);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.photo_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (isHaveCheckBox) {
			// The cast and unboxing throw if "state" is missing, so in selection mode every item
			// needs a Boolean "state".
			boolean state = (Boolean) (dataLists.get(position).get("state"));
			if (state) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
			// The checkbox takes no focus or clicks so the tap reaches the convertView listener,
			// which flips the box itself.
			holder.checkBox.setFocusable(false);
			holder.checkBox.setFocusableInTouchMode(false);
			// The click handler reads the position back from this tag, so a recycled view acts on
			// the row it currently shows.
			holder.checkBox.setTag(position);
			holder.checkBox.setClickable(false);

			String path = (String) dataLists.get(position).get("data");
			// This tag is how loadBitmap and onPostExecute find the right ImageView once a bitmap
			// is ready.
			holder.imageView.setTag(dataLists.get(position));

			Bitmap b = null;
			// On a cache miss the default drawable is decoded and shown until a load pass sets the
			// real image.
			if (mMemoryCache.get(DettolConstFunction.getImageUID(path)) == null) {
				b = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.photo_default_bg);
			} else {
				b = mMemoryCache.get(DettolConstFunction.getImageUID(path));
			}

			holder.imageView.setImageBitmap(b);

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clickedView) {
					boolean state;
					int count = 0;
					// Counts selected items across the whole list on every tap, not just the
					// visible ones.
					for (int i = 0; i < dataLists.size(); i++) {
						boolean flag = (Boolean) dataLists.get(i).get("state");
						if (flag) {
							count++;
						}
					}

					ViewHolder holder = (ViewHolder) clickedView.getTag();
					state = holder.checkBox.isChecked();// 是否被选中

					// New selections are refused at the limit, but a checked item can still be
					// unchecked; with 5 selected, tapping a selected tile leaves 4.
					if (count >= max_select_count && !state) {
						showDialog();
					} else {
						holder.checkBox.setChecked(!state);
						int position = (Integer) holder.checkBox.getTag();
						Log.e("", "更新数据");
						// Saves the negation of the old state, matching the checkbox just flipped.
						addData(position, state ? false : true);
					}
				}
			});
		} else {
			holder.checkBox.setVisibility(View.GONE);
			String path = (String) dataLists.get(position).get("data");
			String uiqid = (String) dataLists.get(position).get("uiqid");
			// In browse mode "time" must be a Long and "pid" an Integer, or building the view
			// throws.
			long time = (Long) dataLists.get(position).get("time");
			int pid = (Integer) dataLists.get(position).get("pid");
			holder.imageView.setTag(dataLists.get(position));
			Bitmap b = null;
			if (mMemoryCache.get(DettolConstFunction.getImageUID(path)) == null) {
				b = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.photo_default_bg);
			} else {
				b = mMemoryCache.get(DettolConstFunction.getImageUID(path));
			}

			holder.imageView.setImageBitmap(b);

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clickedView) {
					if (onMyItemClickLisenter != null) {
						ViewHolder holder = (ViewHolder) clickedView.getTag();
						Map<String, Object> map = (Map<String, Object>) holder.imageView
								.getTag();
						// Items whose data still starts with "http" are not reported; once
						// updateImageForWeb replaces "data" with a local path, taps reach the
						// listener, which also needs non-null "uiqid" and "purl".
						if (!map.get("data").toString().startsWith("http")) {
							onMyItemClickLisenter.OnClick(map.get("uiqid")
									.toString(), map.get("data").toString(),
									(Long) map.get("time"),
									(Integer) map.get("pid"), map.get("purl")
											.toString());
						}
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Only the model changes here; the caller flips the checkbox, and getView reads "state" again
	 * on the next bind.
	 */
	public void addData(int position, boolean state) {
		dataLists.get(position).put("state", state);
	}

	public void showDialog() {
		new AlertDialog.Builder(context).setTitle("提示")
				.setMessage("一次最多只能选择5张图片!")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * For each visible position, a cached image is set directly and a missing one gets its own
	 * task; any exception, such as a position past the end of a shrunken list, is logged and ends
	 * the rest of the pass.
	 */
	public void loadBitmap(int firstVisibleItem, int visibleItemCount) {
		try {
			for (int i = firstVisibleItem; i < firstVisibleItem
					+ visibleItemCount; i++) {
				Bitmap bitmap = mMemoryCache.get(DettolConstFunction
						.getImageUID(dataLists.get(i).get("data").toString()));
				if (bitmap == null) {
					// Tracking the task lets cancelAllTasks reach it when scrolling starts.
					BitmapWorkerTask task = new BitmapWorkerTask();
					taskCollection.add(task);
					task.execute(dataLists.get(i));
				} else {
					ImageView imageView = (ImageView) mGridView
							.findViewWithTag(dataLists.get(i));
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
	 * Two-pass decode of a local file scaled toward 200x200; an absent file yields the default
	 * drawable.
	 */
	public Bitmap getBitmap(String path) {
		Bitmap b = null;
		File file = new File(path);
		if (file.exists()) {
			// 设置图片大小
			BitmapFactory.Options options = new BitmapFactory.Options();

			// This pass fills only outWidth and outHeight, without allocating pixels, so the
			// sample size can be picked first.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);

			options.inSampleSize = calculateInSampleSize(options, 200, 200);
			options.inJustDecodeBounds = false;
			b = BitmapFactory.decodeFile(path, options);

		} else {
			b = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.photo_default_bg);
		}
		return b;
	}

	/**
	 * Uses the larger rounded ratio; a 1600x1200 image against 200x200 gives width ratio 8 and
	 * height ratio 6, so 8, while a 150x150 image stays at 1.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// 源图片的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			// 计算出实际宽高和目标宽高的比率
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// 选择宽和高中较大的比率作为inSampleSize的值
			inSampleSize = heightRatio < widthRatio ? widthRatio : heightRatio;
		}
		return inSampleSize;
	}

	/**
	 * 取消所有正在下载或等待下载的任务。
	 */
	public void cancelAllTasks() {
		if (taskCollection != null) {
			for (BitmapWorkerTask task : taskCollection) {
				// cancel(false) does not interrupt a running doInBackground; a cancelled task's
				// result goes to onCancelled rather than onPostExecute, though doInBackground may
				// still have cached it.
				task.cancel(false);
			}
		}
	}

	/**
	 * Loads one item's bitmap on a background thread and caches it, then on the UI thread puts it
	 * in the ImageView tagged with the same map.
	 */
	public class BitmapWorkerTask extends AsyncTask<Object, Void, Bitmap> {
		private Object item;

		@Override
		protected Bitmap doInBackground(Object... params) {
			// Kept in a field because onPostExecute needs the map to find the view.
			item = params[0];
			String imageUrl = (((Map<String, Object>) item).get("data")
					.toString());
			int pid = 0;
			// A missing "pid" throws on unboxing and is caught, so pid stays 0.
			try {
				pid = (Integer) ((Map<String, Object>) item).get("pid");
			} catch (NullPointerException e) {
			}

			Bitmap bitmap = null;
			// A "http" prefix means download; otherwise the local file is decoded and rotated.
			if (imageUrl.startsWith("http")) {
				bitmap = updateImageForWeb(imageUrl, pid,
						(Map<String, Object>) item);
			} else {
				bitmap = getBitmap(imageUrl, context);
			}
			// Cached under the key of the path the task started with, even if updateImageForWeb
			// has since changed the map's "data".
			if (bitmap != null) {
				addBitmapToMemoryCache(
						DettolConstFunction.getImageUID(imageUrl), bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			// If the tile was recycled for another item, the lookup finds no view with this tag
			// and the bitmap stays only in the cache.
			ImageView imageView = (ImageView) mGridView.findViewWithTag(item);
			if (imageView != null && bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
			taskCollection.remove(this);
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mFirstVisibleItem = firstVisibleItem;
		mVisibleItemCount = visibleItemCount;
		// 下载的任务应该由onScrollStateChanged里调用，但首次进入程序时onScrollStateChanged并不会调用，
		// 因此在这里为首次进入程序开启下载任务。
		if (isFirstEnter && visibleItemCount > 0) {
			loadBitmap(firstVisibleItem, visibleItemCount);
			isFirstEnter = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 仅当GridView静止时才去下载图片，GridView滑动时取消所有正在下载的任务
		if (scrollState == SCROLL_STATE_IDLE) {
			loadBitmap(mFirstVisibleItem, mVisibleItemCount);
		} else {
			cancelAllTasks();
		}
	}

	/**
	 * 将一张图片存储到LruCache中。
	 * 
	 * @param url
	 *            LruCache的键。
	 * @param bitmap
	 *            要缓存的Bitmap对象。
	 */
	private void addBitmapToMemoryCache(String url, Bitmap bitmap) {
		// The first bitmap stored under a key is kept; a later one for the same key is dropped.
		if (mMemoryCache.get(url) == null) {
			mMemoryCache.put(url, bitmap);
		}
	}

	/**
	 * Returns null when the file is missing or decodeUri throws FileNotFoundException; otherwise
	 * the decoded image, turned by the orientation angle ImageProcessor reports.
	 */
	public Bitmap getBitmap(String path, Context context) {
		Bitmap b = null;
		File mfile = new File(path);
		if (mfile.exists()) {
			try {
				b = ImageProcessor.decodeUri(context,
						Uri.fromFile(new File(path)), 150);
				if (b != null) {
					int rotation = ImageProcessor.getCameraPhotoOrientation(context,
							Uri.fromFile(new File(path)), path);
					if (rotation != 0) {
						Matrix matrix = new Matrix();
						matrix.postRotate(rotation);
						// Builds a new bitmap with the rotation applied, with filtering on.
						b = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
								b.getHeight(), matrix, true);
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

		}
		return b;

	}

	/*
	 * 更新图片库
	 */
	public Bitmap updateImageForWeb(String path, int pid, Map item) {
		Saved_photo_DB saved_photo_db = new Saved_photo_DB();
		// The context is cast to Activity, so the adapter must be built with an Activity when
		// remote items are present.
		saved_photo_db.openDB((Activity) context);
		// Keeps the URL's last segment with its slash; "…/img/a.jpg" becomes bigPath + "/a.jpg".
		String localbigPath = bigPath
				+ path.substring(path.lastIndexOf("/"));

		File file = new File(localbigPath);
		// An existing file counts as a finished download and is reused without fetching.
		if (!file.exists()) {
			file.getParentFile().mkdirs();
			try {
				file.createNewFile();// 创建文件
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The download runs on the worker thread, because this method is called from
			// doInBackground. On failure, the empty file goes (so a later load downloads again),
			// the database is closed and no bitmap is cached.
			boolean saved = HttpSession.getByteSave(path, file);
			if (!saved) {
				file.delete();
				saved_photo_db.closeDB();
				return null;
			}
		}
		// This rewrites the shared item map once the file is there. onPostExecute finds the
		// ImageView by this same map object, and the click handler checks this field for the
		// "http" prefix.
		item.put("data", localbigPath);
		// The thumbnail path stored in the database becomes smollPath + "/t_a.jpg" for "…/a.jpg".
		String thumb = smollPath
				+ "/"
				+ "t_"
				+ path.substring(path.lastIndexOf("/") + 1);
		Bitmap b = DettolConstFunction.getBitmap(localbigPath, context, 200);
		new ThumbsTools().saveBitmap(b, smollPath,
				path.substring(path.lastIndexOf("/") + 1));
		// The row for pid gets both new paths; with pid 0 from a missing entry, that id is used as
		// is.
		saved_photo_db.updatePath(pid, localbigPath, thumb);
		saved_photo_db.closeDB();
		return b;

	}

	/**
	 * Replaces any file at path with the given bytes; the stream is closed by try-with-resources,
	 * and any failure is only logged.
	 */
	public void copyPhotoToPath(byte[] data, String path) {
		try {
			File file = new File(path);
			if (file.exists())
				file.delete();
			file.createNewFile();
			try (FileOutputStream fs = new FileOutputStream(file)) {
				fs.write(data);
			}
		} catch (Exception e) {
			Log.e("copyPhotoToPath", "复制单个文件操作出错");
			Log.e("copyPhotoToPath", e.getMessage());
			e.printStackTrace();
		}
	}

}
