/*
 * Shows the applications stored in one folder item as a themed list or grid. Tapping an item
 * launches it, a long press starts a copy drag, and dropped applications are moved into the
 * folder. Load must run after inflation and before bind, onOpen or onDrop, because it looks up the
 * content view and close button and creates the container facade they use. bind sets the folder
 * item, and onOpen queries its applications and installs the adapter. onDrop writes the item into
 * the folder, then reloads the list the same way onOpen does.
 */
package com.valberen.gde.gui.elements;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.valberen.gde.GDE;
import com.valberen.gde.R;
import com.valberen.gde.controllers.ViewController;
import com.valberen.gde.data.ContainerFacade;
import com.valberen.gde.data.types.ApplicationItem;
import com.valberen.gde.data.types.BaseItem;
import com.valberen.gde.data.types.FolderItem;
import com.valberen.gde.gui.input.dragdrop.DragController;
import com.valberen.gde.gui.input.dragdrop.DragSource;
import com.valberen.gde.gui.input.dragdrop.DropTarget;
import com.valberen.gde.gui.views.desktop.Workspace;
import com.valberen.gde.resources.ThemeHandler;

public class FolderView extends LinearLayout implements DragSource, AdapterView.OnItemLongClickListener,
		AdapterView.OnItemClickListener, View.OnClickListener, View.OnLongClickListener, DropTarget {
	private Drawable mBackgroundDrawable;
	/**
	 * Queries and holds the applications of the bound folder; it is null until Load runs, so
	 * onOpen and onDrop fail if called before it.
	 */
	private ContainerFacade mContainerFacade;
	protected AbsListView mContent;
	protected Button mCloseButton;
	protected DragController mDragger;
	protected FolderItem mInfo;
	/**
	 * Set by onItemLongClick to the item just handed to the drag controller.
	 */
	protected ApplicationItem mDragItem;
	private Rect mBackgroundRect = new Rect();
	
	public FolderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAlwaysDrawnWithCacheEnabled(false);
	}
	
	/**
	 * Runs once after inflation, since findViewById only finds children once they exist; it wires
	 * the theme drawables and listeners onto the content view and close button.
	 */
	public void Load(){
		mContainerFacade = new ContainerFacade(GDE.getActiveInstance());
		mBackgroundDrawable = ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Global.Folder.FolderContent.DrawableNormal,false);
		mContent = (AbsListView) findViewById(R.id.folder_content);
		mContent.setOnItemClickListener(this);
		mContent.setOnItemLongClickListener(this);
		
		mContent.setBackgroundDrawable(mBackgroundDrawable);
		ColorDrawable transparent = new ColorDrawable(Color.TRANSPARENT);       
        // StateListDrawable takes the first matching entry in insertion order, so pressed wins
        // over focused, and the empty state set added last matches every state, giving a
        // transparent selector otherwise.
        StateListDrawable grid_selector = new StateListDrawable();
        grid_selector.addState(new int[]{android.R.attr.state_pressed}, ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Global.GridItem.DrawablePressed,true));
        grid_selector.addState(new int[]{android.R.attr.state_focused}, ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Global.GridItem.DrawableFocused,true));
        grid_selector.addState(new int[]{android.R.attr.state_window_focused}, ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Global.GridItem.DrawableFocused,true));
        grid_selector.addState(new int[]{}, transparent);
        mContent.setSelector(grid_selector);
        
		mContent.setDrawingCacheEnabled(false);
		mContent.setScrollingCacheEnabled(false);
		
		StateListDrawable stateContainer = new StateListDrawable();
		// PRESSED_ENABLED_STATE_SET needs both pressed and enabled; WILD_CARD is added last so it
		// serves as the default after the two specific states.
		stateContainer.addState(PRESSED_ENABLED_STATE_SET, ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Global.Folder.FolderTitle.DrawablePressed,true));
		stateContainer.addState(FOCUSED_STATE_SET, ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Global.Folder.FolderTitle.DrawableFocused,true));
		stateContainer.addState(StateSet.WILD_CARD, ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Global.Folder.FolderTitle.DrawableNormal,true));
		mCloseButton = (Button) findViewById(R.id.folder_close);
		mCloseButton.setBackgroundDrawable(stateContainer);
		mCloseButton.setTextColor(ThemeHandler.getColor(ThemeHandler.SELECTED_THEME.Global.Folder.FolderTitle.ColorNormal));
		mCloseButton.setOnClickListener(this);
		mCloseButton.setOnLongClickListener(this);
	}
	
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	public void onItemClick(AdapterView l, View v, int pos, long id) {
		// Every adapter item is cast to ApplicationItem; any other item type throws here.
		ApplicationItem app = (ApplicationItem) l.getItemAtPosition(pos);
		GDE.getActiveInstance().getActivityController().startActivitySafely( app.LaunchIntent);
	}

	
	public void onClick(View v) {
		GDE.getActiveInstance().closeFolder(this);
	}


	/**
	 * Returning true consumes the long press so no click follows; the folder is closed before the
	 * rename dialog opens.
	 */
	public boolean onLongClick(View v) {
		GDE.getActiveInstance().closeFolder(this);
		GDE.getActiveInstance().showRenameDialog(mInfo);
		return true;
	}
	
	/**
	 * Long click
	 */
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Outside touch mode (keyboard or trackball) the press is not consumed and no drag starts.
		if (!view.isInTouchMode()) {
			return false;
		}
		ApplicationItem app = (ApplicationItem) parent.getItemAtPosition(position);
		// setDragger must have been called first; the drag is a copy, and the folder closes right
		// after it starts, so the drop lands on some other target.
		mDragger.startDrag(view, this, app, DragController.DRAG_ACTION_COPY);
		GDE.getActiveInstance().closeFolder(this);
		mDragItem = app;		
		return true;
	}

	public void setDragger(DragController dragger) {
		mDragger = dragger;
	}

	public void onDropCompleted(View target, boolean success) {
	}
	/**
	 * Package-private so LiveFolderView can override it and its loading task can install a cursor
	 * adapter.
	 */
	void setContentAdapter(ListAdapter adapter) {
			mContent.setAdapter(adapter);
	}

	public FolderItem getInfo() {
		return mInfo;
	}

	/**
	 * Needs bind to have set mInfo; the adapter is replaced with the freshly loaded applications
	 * of that folder.
	 */
	public void onOpen() {
		mContainerFacade.loadApplications(BaseItem.ContainerType.Folder,mInfo.Id);
		mContent.requestLayout();
		setContentAdapter(mContainerFacade.getApplicationAdapter());
		mCloseButton.setText(mInfo.Title); 
	}

	public void onClose() {
		// Hands focus back to the desktop screen currently shown.
		Workspace workspace = ((ViewController)GDE.getActiveInstance().getController(ViewController.VIEW_CONTROLLER)).getDesktop();
		workspace.getChildAt(workspace.getCurrentScreen()).requestFocus();
	}

	public void bind(BaseItem info) {
		// Any BaseItem other than a FolderItem makes this cast throw.
		mInfo = (FolderItem) info;
		mCloseButton.setText(mInfo.Title);
	}
	
	public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
		// Only application items are accepted, which is what makes the cast in onDrop hold.
		return dragInfo instanceof ApplicationItem;
	}
	
	public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo, Rect recycle) {
		// No estimated drop location is offered.
		return null;
	}
	
	public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
	}
	
	public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
	}
	
	public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
	}

	public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
		ApplicationItem app = (ApplicationItem) dragInfo;
		// Container marks the item as living in a folder, and SubContainer names which folder by
		// its Id.
		app.Container = BaseItem.ContainerType.Folder;
		app.SubContainer = getInfo().Id;
		// Id 0 means the item has no stored row yet, so it is inserted; any other Id, say 12,
		// updates the existing row.
		if(app.Id == 0)
			GDE.getActiveInstance().getItemFacade().insertItem(app);
		else
			GDE.getActiveInstance().getItemFacade().updateItem(app);
		// Reloads after persisting so the dropped item shows up in the open list.
		mContainerFacade.loadApplications(BaseItem.ContainerType.Folder,mInfo.Id);
		mContent.requestLayout();
		setContentAdapter(mContainerFacade.getApplicationAdapter());
		
	}
	
	
}
