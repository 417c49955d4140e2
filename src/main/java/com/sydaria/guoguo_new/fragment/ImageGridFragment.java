/*
 * Builds its screen in code: a 50dp title bar over a three-column grid with an empty-state label.
 * Once the activity is created, it loads the videos right away or first asks for storage read
 * permission and loads them when it is granted. mList holds every video in cursor order, and
 * mSendList holds the marked ones in tap order. VideoAdapter reads both lists on every bind, so
 * each change to either list is followed by notifyDataSetChanged.
 */
package com.sydaria.guoguo_new.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo_new.model.VideoEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Video picker shown by ImageGridActivity: a grid of the videos on the device (from MediaStore).
 * Tapping a video marks or unmarks it; "确定" hands the marked ones back to the activity's caller
 * as the Serializable ArrayList&lt;VideoEntity&gt; extra "mSendList", with RESULT_OK.
 */
public class ImageGridFragment extends Fragment {

	/**
	 * Matched in onRequestPermissionsResult; results with any other request code are ignored.
	 */
	private static final int REQUEST_READ_STORAGE = 1;

	private final List<VideoEntity> mList = new ArrayList<VideoEntity>();
	/**
	 * Declared as ArrayList because putExtra needs a Serializable value. The result lists the
	 * videos in the order they were marked.
	 */
	private final ArrayList<VideoEntity> mSendList = new ArrayList<VideoEntity>();
	/**
	 * Keyed by VideoEntity.ID and kept for the fragment's life, so scrolling back does not fetch a
	 * thumbnail again. A failed fetch is not stored and is tried again on the next bind.
	 */
	private final SparseArray<Bitmap> thumbnails = new SparseArray<Bitmap>();
	private VideoAdapter mAdapter;
	private Button sendButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = getActivity();
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout titleBar = new LinearLayout(context);
		titleBar.setOrientation(LinearLayout.HORIZONTAL);
		titleBar.setGravity(Gravity.CENTER_VERTICAL);
		titleBar.setPadding(dp(10), 0, dp(10), 0);
		TextView back = new TextView(context);
		back.setText("返回");
		back.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		titleBar.addView(back);
		TextView title = new TextView(context);
		title.setText("选择视频");
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		title.setGravity(Gravity.CENTER);
		// Zero width with weight 1 lets the title fill the space between back and send, which
		// pushes send to the right edge.
		titleBar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		sendButton = new Button(context);
		sendButton.setText("确定");
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		titleBar.addView(sendButton);
		root.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(50)));

		FrameLayout gridFrame = new FrameLayout(context);
		GridView gridView = new GridView(context);
		gridView.setNumColumns(3);
		gridView.setHorizontalSpacing(dp(4));
		gridView.setVerticalSpacing(dp(4));
		gridView.setPadding(dp(4), dp(4), dp(4), dp(4));
		mAdapter = new VideoAdapter();
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				VideoEntity entity = mList.get(position);
				// contains and remove go through VideoEntity's equals, so a second tap on the same
				// tile unmarks it.
				if (mSendList.contains(entity)) {
					mSendList.remove(entity);
				} else {
					mSendList.add(entity);
				}
				// Both the count on the button and the check marks in the grid depend on
				// mSendList, so both are refreshed.
				updateSendButton();
				mAdapter.notifyDataSetChanged();
			}
		});
		gridFrame.addView(gridView);
		TextView empty = new TextView(context);
		empty.setText("没有找到视频");
		empty.setGravity(Gravity.CENTER);
		gridFrame.addView(empty);
		// With an empty view set, the grid and the label swap visibility as the adapter goes
		// between zero items and some. This is why both sit in one FrameLayout.
		gridView.setEmptyView(empty);
		// Zero height with weight 1 gives the grid all the height left under the title bar.
		root.addView(gridFrame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// loadVideos runs only when the permission is already held. Otherwise loading waits for
		// onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED) {
			loadVideos();
		} else {
			requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, REQUEST_READ_STORAGE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_READ_STORAGE) {
			// An empty result array counts as a denial. On denial the grid stays empty and shows
			// its label.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				loadVideos();
			} else {
				ToastUtils.showMessage("没有读取存储的权限,无法选择视频");
			}
		}
	}

	/**
	 * Reads the device's videos, newest first.
	 */
	private void loadVideos() {
		// Cleared first so that a repeat call replaces the entries instead of adding to them.
		mList.clear();
		ContentResolver resolver = getActivity().getContentResolver();
		// No selection is given, so every video row is read, newest DATE_ADDED first.
		Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
						MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION,
						MediaStore.Video.Media.TITLE },
				null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
		// query may return null, which leaves the list empty. The finally block closes the cursor
		// even if a read throws.
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					VideoEntity entity = new VideoEntity();
					// The indices follow the projection's order: 0 _ID, 1 DATA, 2 SIZE, 3
					// DURATION, 4 TITLE. Reordering one without the other mixes up the fields.
					entity.ID = cursor.getInt(0);
					entity.filePath = cursor.getString(1);
					entity.size = cursor.getInt(2);
					entity.duration = cursor.getInt(3);
					entity.title = cursor.getString(4);
					mList.add(entity);
				}
			} finally {
				cursor.close();
			}
		}
		// mList was changed in place, so the adapter has to be told.
		mAdapter.notifyDataSetChanged();
	}

	private void updateSendButton() {
		// For example, three marked videos show 确定(3), and none shows plain 确定.
		sendButton.setText(mSendList.isEmpty() ? "确定" : "确定(" + mSendList.size() + ")");
	}

	private void send() {
		// With nothing marked, send only shows a toast and keeps the screen open.
		if (mSendList.isEmpty()) {
			ToastUtils.showMessage("请选择视频");
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("mSendList", mSendList);
		// The result has to be set before finish for the caller to receive it.
		getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();
	}

	private static String formatDuration(int millis) {
		// Integer division drops the leftover milliseconds, so 125999 ms becomes 125 s and shows
		// as 02:05. Minutes are not turned into hours, so 6000000 ms shows as 100:00.
		int seconds = millis / 1000;
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	private int dp(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	private class VideoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				Context context = parent.getContext();
				FrameLayout cell = new FrameLayout(context);
				// Cells are square. The grid's width minus 16dp (4dp padding on each side plus two
				// 4dp gaps) is split three ways; for example, a 1080px grid at density 3 gives
				// (1080 - 48) / 3 = 344px. Before layout the width is 0, so 110dp is used instead.
				// The size is set when a cell is first made and kept when the cell is recycled.
				int size = parent.getWidth() > 0 ? (parent.getWidth() - dp(16)) / 3 : dp(110);
				cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
				holder = new Holder();
				holder.image = new ImageView(context);
				holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder.image.setBackgroundColor(Color.BLACK);
				cell.addView(holder.image, new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				holder.duration = new TextView(context);
				holder.duration.setTextColor(Color.WHITE);
				holder.duration.setPadding(dp(4), dp(2), dp(4), dp(2));
				cell.addView(holder.duration, new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
						Gravity.BOTTOM | Gravity.RIGHT));
				holder.mark = new TextView(context);
				holder.mark.setText("✓");
				holder.mark.setTextColor(Color.WHITE);
				holder.mark.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
				holder.mark.setGravity(Gravity.CENTER);
				holder.mark.setBackgroundColor(0x8833AAFF);
				cell.addView(holder.mark, new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				cell.setTag(holder);
				convertView = cell;
			} else {
				// A recycled cell carries its Holder as the tag, so its child views need not be
				// looked up again.
				holder = (Holder) convertView.getTag();
			}
			VideoEntity entity = mList.get(position);
			Bitmap thumbnail = thumbnails.get(entity.ID);
			if (thumbnail == null) {
				// Fetched on this bind at MICRO_KIND size. A null result clears the image, leaving
				// the black background showing.
				thumbnail = MediaStore.Video.Thumbnails.getThumbnail(getActivity().getContentResolver(),
						entity.ID, MediaStore.Video.Thumbnails.MICRO_KIND, null);
				if (thumbnail != null) {
					thumbnails.put(entity.ID, thumbnail);
				}
			}
			holder.image.setImageBitmap(thumbnail);
			holder.duration.setText(formatDuration(entity.duration));
			// The overlay covers the whole cell and shows only for marked videos. Setting GONE
			// keeps a recycled cell from showing the mark of its previous video.
			holder.mark.setVisibility(mSendList.contains(entity) ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}

	/**
	 * The child views of one grid cell, stored as the cell's tag.
	 */
	private static class Holder {
		ImageView image;
		TextView duration;
		TextView mark;
	}
}
