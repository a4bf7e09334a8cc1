package com.valberen.gde.data.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.provider.LiveFolders;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valberen.gde.GDE;
import com.valberen.gde.R;
import com.valberen.gde.data.types.LiveFolderItem;
import com.valberen.gde.gui.graphics.ThumbnailDrawable;
import com.valberen.gde.resources.ThemeHandler;

import java.net.URISyntaxException;

/**
 * Rows of a live folder, read from the cursor of its provider. The folder's display mode picks
 * list rows with name, description and icon, or grid cells with the icon above the name. The
 * adapter owns the cursor until cleanup closes it.
 */
public class LiveFolderAdapter extends CursorAdapter {

	private final boolean mIsList;
	private final LayoutInflater mInflater;

	// The live folder columns are optional apart from _id; a missing one reads as -1.
	private final int mIdIndex;
	private final int mNameIndex;
	private final int mDescriptionIndex;
	private final int mIntentIndex;
	private final int mIconPackageIndex;
	private final int mIconResourceIndex;
	private final int mIconBitmapIndex;

	/**
	 * Row data read back by LiveFolderView.onItemClick from each row view's tag.
	 */
	public static class ViewHolder {
		/**
		 * True when the row has no intent of its own, so a click opens the folder's base intent
		 * with the row id appended.
		 */
		public boolean useBaseIntent;
		public long id;
		public Intent intent;

		TextView name;
		TextView description;
		ImageView icon;
	}

	/**
	 * The cursor must come from query; it is not requeried when the provider's data changes, so
	 * each opening of the folder loads it again.
	 */
	public LiveFolderAdapter(LiveFolderItem info, Cursor cursor) {
		// Flag 0 registers no content observer, which is why the cursor never refreshes itself.
		super(GDE.getActiveInstance(), cursor, 0);
		mInflater = LayoutInflater.from(GDE.getActiveInstance());
		// Any other display mode, grid included, gives grid cells.
		mIsList = info.DisplayMode.intValue() == LiveFolders.DISPLAY_MODE_LIST;

		// _id is required: a cursor without it makes the constructor throw
		// IllegalArgumentException.
		mIdIndex = cursor.getColumnIndexOrThrow(LiveFolders._ID);
		mNameIndex = cursor.getColumnIndex(LiveFolders.NAME);
		mDescriptionIndex = cursor.getColumnIndex(LiveFolders.DESCRIPTION);
		mIntentIndex = cursor.getColumnIndex(LiveFolders.INTENT);
		mIconPackageIndex = cursor.getColumnIndex(LiveFolders.ICON_PACKAGE);
		mIconResourceIndex = cursor.getColumnIndex(LiveFolders.ICON_RESOURCE);
		mIconBitmapIndex = cursor.getColumnIndex(LiveFolders.ICON_BITMAP);
	}

	/**
	 * Queries the folder's content URI; it must run off the UI thread. The provider's own
	 * projection and order are used. A provider that fails or refuses the query, for example for a
	 * missing permission, gives null, and the folder stays empty.
	 */
	public static Cursor query(Context context, LiveFolderItem info) {
		try {
			// A null projection returns every column, and the constructor then finds the indices
			// by name.
			Cursor cursor = context.getContentResolver().query(info.Uri, null, null, null, null);
			// Fills the cursor's first window here rather than on the UI thread.
			if (cursor != null)
				cursor.getCount();
			return cursor;
		} catch (Exception ex) {
			Log.d("GDE", "Live folder query failed: " + ex.getMessage());
			return null;
		}
	}

	/**
	 * List rows use live_folder_item; grid cells use grid_item, whose root is the name's text view.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		View view;
		if (mIsList) {
			view = mInflater.inflate(R.layout.live_folder_item, parent, false);
			holder.name = (TextView) view.findViewById(R.id.TextViewMenuTitle);
			holder.description = (TextView) view.findViewById(R.id.TextViewMenuDescription);
			holder.icon = (ImageView) view.findViewById(R.id.ImageViewMenuIcon);
			holder.name.setTextColor(ThemeHandler.getColor(ThemeHandler.SELECTED_THEME.Global.ListItem.ColorNormal));
			holder.description.setTextColor(ThemeHandler.getColor(ThemeHandler.SELECTED_THEME.Global.ListItemDescription.ColorNormal));
		} else {
			view = mInflater.inflate(R.layout.grid_item, parent, false);
			holder.name = (TextView) view;
		}
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder) view.getTag();

		holder.id = cursor.getLong(mIdIndex);
		holder.useBaseIntent = mIntentIndex == -1 || cursor.isNull(mIntentIndex);
		// The holder is reused from another row, so it is cleared first; otherwise a row without a
		// parsable intent would keep the old row's intent.
		holder.intent = null;
		if (!holder.useBaseIntent) {
			// An unparsable intent leaves the row without one, so a click does nothing.
			try {
				holder.intent = Intent.parseUri(cursor.getString(mIntentIndex), 0);
			} catch (URISyntaxException ex) {
			}
		}

		// A missing or null name shows as empty text.
		holder.name.setText(getString(cursor, mNameIndex));
		Drawable icon = loadIcon(cursor);
		if (mIsList) {
			String description = getString(cursor, mDescriptionIndex);
			holder.description.setText(description);
			// An empty or missing description is hidden instead of leaving a blank line.
			holder.description.setVisibility(description.length() > 0 ? View.VISIBLE : View.GONE);
			// A null icon clears the image a recycled view still holds.
			holder.icon.setImageDrawable(icon);
		} else {
			// The icon goes above the name, and null clears the icon a recycled cell still holds.
			holder.name.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
		}
	}

	private static String getString(Cursor cursor, int index) {
		// -1 marks a column the provider lacks. Both that and a null value give the empty string,
		// so callers never get null.
		String value = index != -1 ? cursor.getString(index) : null;
		return value != null ? value : "";
	}

	/**
	 * A bitmap in the row wins over a resource of another package; a row with neither has no icon.
	 * Both are shrunk to thumbnail size.
	 */
	private Drawable loadIcon(Cursor cursor) {
		try {
			if (mIconBitmapIndex != -1 && !cursor.isNull(mIconBitmapIndex)) {
				byte[] data = cursor.getBlob(mIconBitmapIndex);
				// decodeByteArray gives null for data it cannot read, and the row then falls
				// through to the resource icon.
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bitmap != null)
					return new ThumbnailDrawable(bitmap, "LiveFolderRow" + cursor.getLong(mIdIndex));
			}
			if (mIconPackageIndex != -1 && mIconResourceIndex != -1 && !cursor.isNull(mIconResourceIndex)) {
				String iconPackage = cursor.getString(mIconPackageIndex);
				String resource = cursor.getString(mIconResourceIndex);
				// This throws when the package is not installed, and the catch below turns that
				// into no icon.
				Resources res = mContext.getPackageManager().getResourcesForApplication(iconPackage);
				// Takes a full "package:type/name" as well as a bare drawable name.
				int id = res.getIdentifier(resource, "drawable", iconPackage);
				// An unknown name makes getIdentifier return 0, and openRawResource(0) throws
				// Resources.NotFoundException, which is caught below.
				Bitmap bitmap = BitmapFactory.decodeStream(res.openRawResource(id));
				if (bitmap != null)
					return new ThumbnailDrawable(bitmap, resource);
			}
		} catch (Exception ex) {
		}
		// Every failure, from a bad blob to a missing package or resource, ends here as no icon.
		return null;
	}

	/**
	 * Closes the cursor. The list then shows no rows rather than reading a closed cursor.
	 */
	public void cleanup() {
		// changeCursor closes the old cursor, unlike swapCursor.
		changeCursor(null);
	}
}
