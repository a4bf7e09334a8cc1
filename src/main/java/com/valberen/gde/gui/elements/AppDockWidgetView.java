/*
 * Dock of application shortcuts shown in a gallery inside a widget. Load applies the theme
 * background, binds a new adapter to the gallery and fills it through loadAdapter, which reads the
 * items stored under this widget's Id (taken from the view tag) and sorts them. The adapter shares
 * the items list, so refilling it and calling notifyDataSetChanged refreshes the gallery. A
 * dropped application is reassigned to this dock and inserted or updated before the dock reloads.
 * A long press starts a move drag, a tap launches the app, and touches on the dock set the
 * desktop's widget-focus flag until the gesture ends.
 */
package com.valberen.gde.gui.elements;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.valberen.gde.GDE;
import com.valberen.gde.R;
import com.valberen.gde.controllers.ViewController;
import com.valberen.gde.data.types.ApplicationItem;
import com.valberen.gde.data.types.BaseItem;
import com.valberen.gde.data.types.GDEWidgetItem;
import com.valberen.gde.gui.input.dragdrop.DragController;
import com.valberen.gde.gui.input.dragdrop.DragSource;
import com.valberen.gde.gui.input.dragdrop.DropTarget;
import com.valberen.gde.gui.views.generic.GDEView;
import com.valberen.gde.resources.ItemHandler;
import com.valberen.gde.resources.ThemeHandler;

import java.util.ArrayList;
import java.util.Collections;

public class AppDockWidgetView extends GDEWidgetHostView implements DropTarget, DragSource, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, GDEView {

    Gallery GalleryAppDock;
    AppDockAdapter adapter;
    /**
     * Backing list shared by reference with the adapter, so loadAdapter refills it in place rather
     * than replacing it.
     */
    final ArrayList<ApplicationItem> items = new ArrayList<ApplicationItem>();

    public AppDockWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The desktop treats the widget as focused while a touch gesture is in progress on it
        switch (ev.getAction()) {
            // Only the end or cancel of a gesture clears the flag; every other action, including
            // down and move, sets it.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                ((ViewController) GDE.getActiveInstance()
                        .getController(ViewController.VIEW_CONTROLLER)).getDesktop()
                        .setWidgetFocused(false);
                break;
            default:
                ((ViewController) GDE.getActiveInstance()
                        .getController(ViewController.VIEW_CONTROLLER)).getDesktop()
                        .setWidgetFocused(true);
                break;
        }

        // The focus flag is updated before the event reaches the gallery, and the event is still
        // passed on.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate() {
        Load();
    }

    @Override
    public void onLoadDrawables() {
        Load();
    }

    /**
     * Runs on create and on every drawable reload, each time building a fresh adapter over the
     * same items list.
     */
    public void Load() {
        setBackgroundDrawable(ThemeHandler.getDrawable(
                ThemeHandler.SELECTED_THEME.Widgets.WidgetAppDock.DrawableNormal, true));

        adapter = new AppDockAdapter(items);
        // Any failure here, such as a missing gallery or a tag of the wrong type, is only logged
        // and then swallowed.
        try {
            GalleryAppDock = (Gallery) findViewById(R.id.GalleryAppDock);
            GalleryAppDock.setAdapter(adapter);
            GalleryAppDock.setOnItemLongClickListener(this);
            GalleryAppDock.setOnItemClickListener(this);
            GalleryAppDock.setFocusable(true);

            loadAdapter();
        }
        catch (Exception ex) {
            Log.d("GDE", "AppDock exception:" + ex.getMessage());
        }
    }


    public void loadAdapter() {
        // The view tag must hold this dock's GDEWidgetItem; its Id selects which stored items
        // belong to the dock.
        GDEWidgetItem dock = (GDEWidgetItem) getTag();

        items.clear();

        for (BaseItem item : GDE.getActiveInstance().getItemFacade()
                .getItems(BaseItem.ContainerType.Widget, dock.Id)) {
            // Every item in this widget container is cast to ApplicationItem; any other type
            // throws here and ends the reload.
            ApplicationItem app = (ApplicationItem) item;
            items.add(app);
        }

        Collections.sort(items, ItemHandler.SORTINDEX_ORDER);

        adapter.notifyDataSetChanged();

        // With two or more apps the second is selected, e.g. with three apps index 1, the middle
        // one; with zero or one the gallery keeps its default.
        if (items.size() >= 2) {
            GalleryAppDock.setSelection(1);
        }

    }

    @Override
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset,
            Object dragInfo) {
        // Only application items are accepted; any other drag payload is refused.
        return dragInfo instanceof ApplicationItem;
    }

    @Override
    public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset,
            Object dragInfo, Rect recycle) {
        return null;
    }

    @Override
    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset,
            Object dragInfo) {
    }

    @Override
    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset,
            Object dragInfo) {
    }

    @Override
    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset,
            Object dragInfo) {
    }

    @Override
    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        GDEWidgetItem dock = (GDEWidgetItem) getTag();

        ApplicationItem app = (ApplicationItem) dragInfo;
        app.Container = BaseItem.ContainerType.Widget;
        app.SubContainer = dock.Id;

        // Id 0 marks an item not yet stored, so it is inserted; a stored item is updated with its
        // new container.
        if (app.Id == 0) {
            GDE.getActiveInstance().getItemFacade().insertItem(app);
        }
        else {
            GDE.getActiveInstance().getItemFacade().updateItem(app);
        }

        loadAdapter();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final ViewController controller = (ViewController) GDE.getActiveInstance().getController(
                ViewController.VIEW_CONTROLLER);
        // The pressed position indexes items directly because the adapter serves the same list;
        // returning true consumes the long press.
        controller.getWindowFrame().startDrag(view, this, items.get(position), DragController.DRAG_ACTION_MOVE);

        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The app comes from the row's tag, set in getView, rather than from the items list.
        ApplicationItem app = (ApplicationItem) view.getTag();
        // The launch intent is built just before the activity is started.
        app.setLaunchIntent();
        GDE.getActiveInstance().getActivityController().startActivitySafely(app.LaunchIntent);
    }

    @Override
    public void onDropCompleted(View target, boolean success) {
        // Reloads after a drag from this dock ends, whether or not the drop succeeded.
        loadAdapter();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void setDragger(DragController dragger) {
    }

    public class AppDockAdapter extends BaseAdapter {

        ArrayList<ApplicationItem> mItems;

        public AppDockAdapter(ArrayList<ApplicationItem> applications) {
            mItems = applications;
        }

        public int getCount() {
            return mItems.size();
        }

        public Object getItem(int position) {
            return mItems.get(position);
        }

        public long getItemId(int position) {
            // The position doubles as the id, so ids change when the list is reordered or
            // reloaded.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            // Recycled rows are reused; an inflated row must be an ApplicationShortcut for the
            // cast below.
            if (view == null) {
                view = GDE.getActiveInstance().getLayoutInflater()
                        .inflate(R.layout.application_docked, parent, false);
            }

            ApplicationShortcut shortcut = (ApplicationShortcut) view;
            // On the shortcut, setTag also sets the title and the icon.
            shortcut.setTag(mItems.get(position));
            shortcut.setDrawBubble(false);
            shortcut.setFocusable(false);

            return view;
        }

    }

    @Override
    public void onDestroy() {
        // Detaching the adapter drops the gallery's link to it and its rows.
        GalleryAppDock.setAdapter(null);
    }
}
