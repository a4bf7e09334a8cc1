/*
 * An Activity that lets the user reorder a group of items and writes the new order back to the
 * item data source. onCreate reads the context item from the application and the sort type from
 * the intent. reloadList then collects the matching items, orders them by their stored sort index
 * and gives them to SortAdapter. The row up/down buttons and the A–Z button rearrange the
 * adapter's LinkedList. Save shows a progress dialog and posts saveRunnable, which numbers each
 * item's SortOrder by its list position, updates it, notifies listeners and closes.
 */
package com.valberen.gde.dialogs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valberen.gde.GDEApplication;
import com.valberen.gde.R;
import com.valberen.gde.data.types.ApplicationItem;
import com.valberen.gde.data.types.BaseItem;
import com.valberen.gde.data.types.FolderItem;
import com.valberen.gde.resources.ItemHandler;
import com.valberen.gde.resources.ResourceData;
import com.valberen.gde.resources.ThemeHandler;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;

public class DialogSort extends Activity
{
	public static final String EXTRA_TYPE = "extra_type";

	private Button btnClose, btnSave, btnSortAZ;
	private ListView mListView;
	/**
	 * Compared case-insensitively with "parent": that value sorts the siblings in the context
	 * item's container, any other value sorts the children of the context folder.
	 */
	private String SortType;
	private BaseItem mContextItem;
	private SortAdapter mAdapter;
	private ProgressDialog mProgressDialog = null;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContextItem = GDEApplication.getInstance().getContextItem();

		setContentView(R.layout.dialog_sort);

		Button dialogTitle = (Button) findViewById(R.id.dialogTitle);
		dialogTitle.setBackgroundDrawable(ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Global.Folder.FolderTitle.DrawableNormal, true));
		dialogTitle.setTextColor(ThemeHandler.getColor(ThemeHandler.SELECTED_THEME.Global.Folder.FolderTitle.ColorNormal));

		LinearLayout dialogContent = (LinearLayout) findViewById(R.id.dialogContent);
		dialogContent.setBackgroundDrawable(ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Global.Folder.FolderContent.DrawableNormal, false));

		Bundle extras = getIntent().getExtras();
		// The intent must carry EXTRA_TYPE, because reloadList calls equalsIgnoreCase on SortType
		// without a null check.
		SortType = extras.getString(EXTRA_TYPE);

		btnClose = (Button) findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				finish();
			}
		});

		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				// The dialog is shown before save() posts the work and is dismissed by
				// saveRunnable once the database update has run.
				mProgressDialog = ProgressDialog.show(DialogSort.this, "Please wait...", "Saving sort order...", true);
				save();
			}
		});

		btnSortAZ = (Button) findViewById(R.id.btnSortAZ);
		btnSortAZ.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				// Collections.sort reorders the adapter's own list in place, and setLinkedList
				// then invalidates the data set so every row is rebuilt in title order.
				LinkedList<BaseItem> items = mAdapter.getLinkedList();
				Collections.sort(items, ItemHandler.TITLE_ORDER);
				mAdapter.setLinkedList(items);
			}
		});

		reloadList();

	}

	/**
	 * Initializing of the save function
	 */
	public void save() {
		Handler handler = new Handler();
		// The runnable is posted to the main thread with a 500 ms delay, so updateDatabase runs on
		// the UI thread after this click handler has returned.
		handler.postDelayed(new saveRunnable(), 500);
	}

	/**
	 * Updating the database
	 */
	public void updateDatabase() {
		ResourceData resourceData = GDEApplication.getInstance()
				.getResourceHandler("ItemHandler")
				.getData(ItemHandler.DATASOURCE_ITEMS);
		// SortOrder becomes the zero-based list index, so items shown as A, B, C are stored with
		// 0, 1, 2.
		int position = 0;

		LinkedList<BaseItem> items = mAdapter.getLinkedList();
		for (BaseItem item : items) {
			item.SortOrder = position;
			resourceData.Update(item, false);
			position++;
		}

	}

	/**
	 * Refills/Refreshes the list in the Dialog
	 */
	public void reloadList() {

		// Reference to the stored items
		HashMap<Integer, BaseItem> Items = (HashMap<Integer, BaseItem>) GDEApplication.getInstance().getResourceHandler("ItemHandler")
				.getData(ItemHandler.DATASOURCE_ITEMS).GetReference();
		LinkedList<BaseItem> containerItems = new LinkedList<BaseItem>();

		// For Menu and Toolstrip the container alone defines the group. For Widget and Folder the
		// SubContainer must also equal the context item's, so only items of the same widget or
		// folder are sorted together.
		if (this.SortType.equalsIgnoreCase("parent")) {
			if (mContextItem.Container == BaseItem.ContainerType.Menu
					|| mContextItem.Container == BaseItem.ContainerType.Toolstrip) {
				for (BaseItem item : Items.values()) {
					if (item.Container.equals(mContextItem.Container)) {
						containerItems.add(item);
					}
				}
			}
			if (mContextItem.Container == BaseItem.ContainerType.Widget
					|| mContextItem.Container == BaseItem.ContainerType.Folder) {
				for (BaseItem item : Items.values()) {
					if (item.Container.equals(mContextItem.Container)
							&& item.SubContainer == mContextItem.SubContainer) {
						containerItems.add(item);
					}
				}
			}

		} else {
			// Only a UserFolderItem context yields items: those in the Folder container whose
			// SubContainer equals the folder's Id. Any other item type leaves the list empty.
			if (mContextItem.Type == BaseItem.ItemType.UserFolderItem) {
				for (BaseItem item : Items.values()) {
					if (item.Container.equals(BaseItem.ContainerType.Folder)
							&& item.SubContainer == mContextItem.Id) {
						containerItems.add(item);
					}
				}
			}
		}

		// The rows start in the stored sort order, so opening and saving without changes keeps the
		// same relative order.
		Collections.sort(containerItems, ItemHandler.SORTINDEX_ORDER);

		// Creating the new Adapter for the listView
		mAdapter = new SortAdapter(this, containerItems);

		// Putting the Adapter to the listView and displaying it
		mListView = (ListView) findViewById(R.id.lvSort);
		mListView.setDrawingCacheEnabled(false);
		mListView.setScrollingCacheEnabled(false);
		mListView.setAdapter(mAdapter);

	}

	/**
	 * Adapter which controls the buttons and images in the listView
	 */
	public class SortAdapter extends ArrayAdapter<BaseItem> {
		/**
		 * Holds the same LinkedList that is passed to super, so getItem and the swap logic below
		 * act on one list.
		 */
		LinkedList<BaseItem> items;
		LayoutInflater mInflater;

		public SortAdapter(Context context, LinkedList<BaseItem> Items) {
			super(context, 0, Items);
			mInflater = LayoutInflater.from(context);
			items = Items;
		}

		public void setLinkedList(LinkedList<BaseItem> List) {
			this.items = List;
			notifyDataSetInvalidated();
		}

		public LinkedList<BaseItem> getLinkedList() {
			return items;
		}

		@Override
		public int getPosition(BaseItem item) {
			return items.indexOf(item);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final BaseItem item = getItem(position);
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_sort, parent,
						false);
			}

			TextView shortcutTile = (TextView) convertView.findViewById(R.id.item_name);
			shortcutTile.setText(item.Title);

			ImageView shortcutIcon = (ImageView) convertView.findViewById(R.id.item_icon);
			if (item instanceof ApplicationItem) 
				shortcutIcon.setImageDrawable(item.getIcon());
			
			if (item instanceof FolderItem) 
				shortcutIcon.setImageDrawable(getResources().getDrawable(R.drawable.folder));
			
			final Button btnDown = (Button) convertView.findViewById(R.id.btn_down);
			// Down is disabled on the last row and Up on the first, which keeps position + 1 and
			// position - 1 within the list in the click handlers.
			btnDown.setEnabled(position == items.size() - 1 ? false : true);
			// Rows are recycled, so the position is stored on the button each time and read back
			// from the tag when it is clicked.
			btnDown.setTag(position);
			btnDown.setPressed(false);
			btnDown.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Moving row 2 down in a five-item list swaps indices 2 and 3, then selects
					// index 3 so the moved item stays in view.
					int position = Integer.parseInt(v.getTag().toString());
					BaseItem next = mAdapter.getLinkedList().get(position + 1);
					BaseItem curr = mAdapter.getLinkedList().get(position);

					mAdapter.getLinkedList().set(position, next);
					mAdapter.getLinkedList().set(position + 1, curr);

					mAdapter.notifyDataSetChanged();
					mListView.setSelection(position + 1);
				}
			});

			final Button btnUp = (Button) convertView.findViewById(R.id.btn_up);
			btnUp.setEnabled(position == 0 ? false : true);
			btnUp.setTag(position);
			btnUp.setPressed(false);
			btnUp.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Mirror of the Down handler: the item at position swaps with the one before
					// it, and the selection follows it to position - 1.
					int position = Integer.parseInt(v.getTag().toString());
					BaseItem prev = mAdapter.getLinkedList()
							.get(position - 1);
					BaseItem curr = mAdapter.getLinkedList().get(position);

					mAdapter.getLinkedList().set(position, prev);
					mAdapter.getLinkedList().set(position - 1, curr);

					mAdapter.notifyDataSetChanged();
					mListView.setSelection(position - 1);
				}
			});

			return convertView;
		}
	}

	public class saveRunnable implements Runnable {

		public void run() {
			// The database is updated before listeners are notified, so they read the new
			// SortOrder values. The dialog is dismissed only after that work finishes.
			updateDatabase();

			GDEApplication.getInstance().getResourceHandler("ItemHandler").notifyListeners();
			finish();
			mProgressDialog.dismiss();
		}
	}
}
