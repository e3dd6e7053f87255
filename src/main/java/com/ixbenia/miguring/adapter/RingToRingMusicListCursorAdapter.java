/*
 * Shows MediaStore audio rows from a cursor as ringtone items. Column indices are cached from the
 * cursor at construction and again on every changeCursor. getAlertModel turns the cursor's current
 * row into an AlertToneModel, and bindView fills the holder made in newView from that model. The
 * play icon is tagged with the row position, so the shared click listener can call getItemModel to
 * rebuild that row's model.
 */
package com.ixbenia.miguring.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;

import com.ixbenia.miguring.layoutholder.RingToneItemHolder;
import com.ixbenia.miguring.model.AlertToneModel;
import com.ixbenia.miguring.util.MiguRingUtils;

public class RingToRingMusicListCursorAdapter extends SimpleCursorAdapter {
	private Context mContext;
	private View.OnClickListener clickListener;
	/**
	 * Cached column indices for the current cursor; they are only valid for a cursor with the same
	 * column set.
	 */
	private int mIdx;
	private int mDisplayNamex;
	private int mTitlex;
	private int mArtistx;
	private int mFilePathx;
	private int mDurationx;

	@SuppressWarnings("deprecation")
	public RingToRingMusicListCursorAdapter(Context context, int layout,
			Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
		this.mContext = context;
		// getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks any of the six
		// audio columns.
		getColumnIndices(c);

	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);
		AlertToneModel alertModel = getAlertModel(cursor);
		RingToneItemHolder itemHolder = (RingToneItemHolder) view.getTag();
		if (null != alertModel && null != itemHolder) {
			itemHolder.getTvTitle().setText(alertModel.getMusicName());
			itemHolder.getTvDesc().setText(alertModel.getSingerName());
			itemHolder.getIvPlayIcon().setOnClickListener(clickListener);
			// The row position is the tag, so one shared listener can tell which row was clicked
			// and pass it to getItemModel.
			itemHolder.getIvPlayIcon().setTag(cursor.getPosition());
			alertModel.getFilePath();
			itemHolder
					.getTvTitle()
					.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
		view.setTag(itemHolder);
	}

	private AlertToneModel getAlertModel(Cursor cursor) {
		AlertToneModel alertModel = null;
		if (null != cursor && !cursor.isClosed()) {
			String id = cursor.getString(mIdx);
			String displayName = cursor.getString(mDisplayNamex);
			String title = cursor.getString(mTitlex);

			String artist = cursor.getString(mArtistx);
			String filePath = cursor.getString(mFilePathx);
			String durationStr = cursor.getString(mDurationx);
			// A missing artist, or the "<unkown>" placeholder, is replaced by fixed display text.
			if (MiguRingUtils.isEmpty(artist) || "<unkown>".equals(artist)) {
				artist = "未知";
			}
			alertModel = new AlertToneModel();
			alertModel.setId(id);
			alertModel.setFileName(displayName);
			alertModel.setMusicName(title);
			alertModel.setSingerName(artist);
			alertModel.setFilePath(filePath);
			// A non-empty duration must be numeric, or parseInt throws NumberFormatException; an
			// empty or null duration becomes 0.
			if (!MiguRingUtils.isEmpty(durationStr)) {
				alertModel.setDuration(Integer.parseInt(durationStr));
			} else {
				alertModel.setDuration(0);
			}
		}
		return alertModel;
	}

	@Override
	public void changeCursor(Cursor cursor) {
		// While the owning activity is finishing, the incoming cursor is closed and null is passed
		// on, so the adapter holds no cursor afterwards.
		if (mContext instanceof Activity) {
			if (((Activity) mContext).isFinishing() && null != cursor) {
				cursor.close();
				cursor = null;
			}
		}
		// Indices are refreshed before super.changeCursor triggers rebinding; a null cursor leaves
		// the old indices in place.
		getColumnIndices(cursor);
		super.changeCursor(cursor);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// newView uses the adapter's stored context rather than the one passed in, and the holder
		// stays attached as the view's tag for bindView.
		RingToneItemHolder itemHolder = new RingToneItemHolder(mContext);
		View view = itemHolder.getContentView();
		view.setTag(itemHolder);
		return view;
	}

	@SuppressLint("InlinedApi")
	private void getColumnIndices(Cursor cursor) {
		if (null != cursor) {
			mIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
			mDisplayNamex = cursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
			mTitlex = cursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
			mArtistx = cursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
			mFilePathx = cursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
			mDurationx = cursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
		}
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * Moves the adapter's shared cursor to the position without checking the result; a null cursor
	 * yields a null model.
	 */
	public AlertToneModel getItemModel(int position) {
		AlertToneModel model;
		Cursor cursor = getCursor();
		if (null != cursor) {
			cursor.moveToPosition(position);
		}
		model = getAlertModel(cursor);
		return model;
	}

}
