/*
 * A read-only folder panel whose entries come from a live folder provider, queried off the UI
 * thread. fromXml picks a list or grid layout from the item's display mode. Load from the base
 * class must still run before bind, because bind sets the close button text. bind stores the item,
 * cancels a running load and starts a FolderLoadingTask, whose cursor becomes a LiveFolderAdapter
 * on the content view. Taps launch either the folder's base intent extended with the row id or the
 * row's own intent; drags are neither started nor accepted, and onClose cancels a running load and
 * cleans up the adapter.
 */
package com.valberen.gde.gui.elements;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.LiveFolders;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.valberen.gde.GDE;
import com.valberen.gde.R;
import com.valberen.gde.controllers.ViewController;
import com.valberen.gde.data.adapters.LiveFolderAdapter;
import com.valberen.gde.data.types.LiveFolderItem;
import com.valberen.gde.gui.input.dragdrop.DragSource;
import com.valberen.gde.gui.input.dragdrop.DropTarget;
import com.valberen.gde.gui.views.desktop.Workspace;
import com.valberen.gde.resources.ThemeHandler;

import java.lang.ref.WeakReference;

public class LiveFolderView extends FolderView implements DropTarget{
	/** An AsyncTask that loads and sets adapter for folder view */
    private AsyncTask<LiveFolderItem, Void, Cursor> mLoadingTask;
	
	public LiveFolderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Inflate a LiveFolderView
	 */
	public static LiveFolderView fromXml(Context context, LiveFolderItem folderInfo) {
        // DISPLAY_MODE_LIST selects the list layout and any other value the grid; the cast assumes
        // the inflated root is a LiveFolderView.
        final int layoutId = isDisplayModeList(folderInfo) ?
                R.layout.live_folder_list : R.layout.live_folder_grid;
        return (LiveFolderView) LayoutInflater.from(context).inflate(layoutId, null);
    }

    private static boolean isDisplayModeList(LiveFolderItem folderInfo) {
        // DisplayMode is boxed, so a null value throws here.
        return folderInfo.DisplayMode.intValue() == LiveFolders.DISPLAY_MODE_LIST;
    }

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
        // The tapped row's tag is cast to the adapter's ViewHolder to read how that row should
        // launch.
        final LiveFolderAdapter.ViewHolder holder = (LiveFolderAdapter.ViewHolder) v.getTag();
        if (holder.useBaseIntent) {
            // mInfo is declared as FolderItem in the base class and is cast back to the
            // LiveFolderItem stored by bind.
            final Intent baseIntent = ((LiveFolderItem) mInfo).LaunchIntent;
            if (baseIntent != null) {
                // A copy is launched so the stored base intent keeps its data unchanged; a base
                // path ending in items with holder id 42 becomes items/42.
                final Intent intent = new Intent(baseIntent);
                Uri uri = baseIntent.getData();
                uri = uri.buildUpon().appendPath(Long.toString(holder.id)).build();
                intent.setData(uri);
                GDE.getActiveInstance().getActivityController().startActivitySafely(intent);
            }
        } else {
            if (holder.intent != null) {
            	GDE.getActiveInstance().getActivityController().startActivitySafely(holder.intent);
            }
        }
	}

	
	/**
     * Long click is not supported on live folders.
     */
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Not consuming the press means no drag starts from a live folder and mDragItem stays
        // untouched.
        return false;
    }


	public boolean onLongClick(View v) {
		GDE.getActiveInstance().closeFolder(this);
		GDE.getActiveInstance().showRenameDialog(mInfo);
		return true;
	}

	/**
	 * This is an overload, not an override, of bind(BaseItem): a call through a BaseItem-typed
	 * reference runs the base version and starts no load.
	 */
	public void bind(LiveFolderItem info) {
		mInfo = info;
        mCloseButton.setText(info.Title);

        // cancel(true) may interrupt the background query; the cancelled task still closes its
        // cursor through onCancelled.
        if (mLoadingTask != null && mLoadingTask.getStatus() == AsyncTask.Status.RUNNING) {
            mLoadingTask.cancel(true);
        }

        mLoadingTask = new FolderLoadingTask(LiveFolderView.this, GDE.getActiveInstance()).execute((LiveFolderItem)mInfo);
	}

	@Override
	public void onOpen() {
		// The base onOpen is not called, so no container query runs; content arrives from the
		// loading task, and only the list selector theme is applied here.
		mContent.requestLayout();
		StateListDrawable list_selector = new StateListDrawable();
        list_selector.addState(new int[]{android.R.attr.state_pressed}, ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Global.ListItem.DrawablePressed,true));
        list_selector.addState(new int[]{android.R.attr.state_focused}, ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Global.ListItem.DrawableFocused,true));
        list_selector.addState(new int[]{android.R.attr.state_window_focused}, ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Global.ListItem.DrawableFocused,true));
        list_selector.addState(new int[]{}, ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Global.ListItem.DrawableNormal,true));
        mContent.setSelector(list_selector);
        requestFocus();
	    
	}


	@Override
	public void onClose() {
		Workspace workspace = ((ViewController)GDE.getActiveInstance().getController(ViewController.VIEW_CONTROLLER)).getDesktop();
		workspace.getChildAt(workspace.getCurrentScreen()).requestFocus();
        
		// Stop any running load and clean up the adapter.
        if (mLoadingTask != null && mLoadingTask.getStatus() == AsyncTask.Status.RUNNING) {
            mLoadingTask.cancel(true);
        }
        
        // The cast assumes any adapter set here is a LiveFolderAdapter; it is null when no load
        // has finished.
        LiveFolderAdapter adapter = (LiveFolderAdapter) mContent.getAdapter();
        if(adapter != null){
        	adapter.cleanup();
        }
	}
	
	@Override
	void setContentAdapter(ListAdapter adapter) {
			mContent.setAdapter(adapter);
	}

	@Override
	public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
		// Refusing every drop keeps the remaining drag callbacks below as no-ops.
		return false;
	}

	@Override
	public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo, Rect recycle) {
		return null;
	}

	@Override
	public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
	}

	@Override
	public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
	}

	@Override
	public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
	}

	@Override
	public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {	
	}
	
	/**
	 * Static with a weak reference to the view, so a pending query does not keep a closed folder
	 * view reachable.
	 */
	static class FolderLoadingTask extends AsyncTask<LiveFolderItem, Void, Cursor> {
        private final WeakReference<LiveFolderView> mFolder;
        /**
         * Assigned in doInBackground and read in onPostExecute, which AsyncTask runs after the
         * background step completes.
         */
        private LiveFolderItem mInfo;
        private GDE mGDE;

        FolderLoadingTask(LiveFolderView folder, GDE GDEInstance) {
            mGDE = GDEInstance;
            mFolder = new WeakReference<LiveFolderView>(folder);
        }

        @Override
        protected Cursor doInBackground(LiveFolderItem... params) {
            final LiveFolderView folder = mFolder.get();
            // If the view has already been collected the query is skipped and null is returned.
            return folder != null ? LiveFolderAdapter.query(mGDE, mInfo = params[0]) : null;
        }

        @Override
        protected void onPostExecute(Cursor cursor) {
            // Three outcomes: not cancelled with a live view installs a new adapter over the
            // cursor, a live cursor with no view is closed, and a cancelled task closes whatever
            // cursor it got.
            if (!this.isCancelled()) {
                if (cursor != null) {
                    final LiveFolderView folder = mFolder.get();
                    if (folder != null) {
                        folder.setContentAdapter(new LiveFolderAdapter(mInfo, cursor));
                    } else {
                        cursor.close();
                    }
                }
            } else {
                // the task has been canceled, return the cursor so it can be closed
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /** A cancelled task gets its result here instead of in onPostExecute. */
        @Override
        protected void onCancelled(Cursor cursor) {
            // Routes to onPostExecute, where isCancelled() is now true, so the cursor is closed
            // rather than installed.
            onPostExecute(cursor);
        }
    }
	
}
