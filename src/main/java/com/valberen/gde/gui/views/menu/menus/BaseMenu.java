/*
 * A LinearLayout menu page that holds a ListView and a GridView over one shared MenuItems list.
 * Subclasses fill MenuItems in Load(), then call Load(Object, MenuStyle). That call builds a
 * MenuAdapter for the chosen style, shows only the matching view, registers this object as click
 * and long-click listener, and then runs the PostLoad() hook. Recycle() clears the items, detaches
 * both adapters and drops drawing caches. getPreviousMenu() and getSwitchEnabled() are defaults
 * that subclasses override to report navigation details.
 */
package com.valberen.gde.gui.views.menu.menus;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valberen.gde.gui.views.menu.MenuAdapter;
import com.valberen.gde.gui.views.menu.MenuContainer;
import com.valberen.gde.gui.views.menu.MenuItem;
import com.valberen.gde.resources.ThemeHandler;

import java.util.ArrayList;

public class BaseMenu extends LinearLayout implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Dialog matches neither branch in Load(Object, MenuStyle), so it only sets ActiveStyle and
     * runs PostLoad(), leaving both views' adapters and visibility untouched.
     */
    public static enum MenuStyle {
        Listview, Grid, Dialog
    }

    /**
     * MenuApplicationsFolder reads this in Load() as the item id of the folder whose contents it
     * lists.
     */
    public int CustomId;
    public String Title;

    /**
     * The parent is cast directly, so this throws ClassCastException when attached to any other
     * parent type and returns null while detached.
     */
    public MenuContainer getMenuContainer() {
        return (MenuContainer) this.getParent();
    }

    protected ListView mListview;
    protected GridView mGridview;
    public MenuAdapter menuAdapter;
    MenuStyle ActiveStyle;

    /**
     * The same list instance is handed to every new MenuAdapter; subclasses clear and refill it
     * before calling Load(Object, MenuStyle).
     */
    public final ArrayList<MenuItem> MenuItems = new ArrayList<MenuItem>();

    public BaseMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only this constructor creates mListview and mGridview; a menu built through the AttributeSet
     * constructor has both null, and Load(Object, MenuStyle) and Recycle() dereference them.
     */
    public BaseMenu(Context context) {
        super(context);

        // Create Grid
        mGridview = new GridView(context);
        mGridview.setDrawingCacheEnabled(false);
        mGridview.setScrollingCacheEnabled(true);
        mGridview.setCacheColorHint(Color.TRANSPARENT);
        mGridview.setDrawSelectorOnTop(false);

        // Column count is fixed here and does not depend on screen width.
        mGridview.setNumColumns(4);

        ColorDrawable transparent = new ColorDrawable(Color.TRANSPARENT);

        StateListDrawable grid_selector = new StateListDrawable();
        grid_selector.addState(new int[]{android.R.attr.state_pressed}, ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Global.GridItem.DrawablePressed, true));
        grid_selector.addState(new int[]{android.R.attr.state_focused}, ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Global.GridItem.DrawableFocused, true));
        grid_selector.addState(new int[]{android.R.attr.state_window_focused}, ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Global.GridItem.DrawableFocused, true));
        // The empty state set matches every state and StateListDrawable uses the first matching
        // entry, so this entry must come last or it would hide the pressed and focused drawables;
        // the grid's normal state is transparent, while the list uses the theme's normal drawable.
        grid_selector.addState(new int[]{}, transparent);
        mGridview.setSelector(grid_selector);

        // Create List
        mListview = new ListView(context);
        mListview.setDrawingCacheEnabled(false);
        mListview.setScrollingCacheEnabled(true);
        mListview.setCacheColorHint(Color.TRANSPARENT);

        StateListDrawable list_selector = new StateListDrawable();
        list_selector.addState(new int[]{android.R.attr.state_pressed}, ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Global.ListItem.DrawablePressed, true));
        list_selector.addState(new int[]{android.R.attr.state_focused}, ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Global.ListItem.DrawableFocused, true));
        list_selector.addState(new int[]{android.R.attr.state_window_focused}, ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Global.ListItem.DrawableFocused, true));
        list_selector.addState(new int[]{}, ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Global.ListItem.DrawableNormal, true));
        mListview.setSelector(list_selector);

        // Add Views
        addView(mListview, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        // Both children fill the layout, the list first; Load later sets the unused one to GONE so
        // it takes no space, and subclasses add their drag views after these two.
        addView(mGridview, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

    }

    /**
     * Additional loading is done here
     */
    public void Load() {
    }

    /**
     * Extra is not read here. Each styled branch builds a fresh adapter over MenuItems, so calling
     * this again after refilling the list rebinds the view to the new contents.
     */
    public void Load(Object Extra, MenuStyle Style) {
        // Disable drawing cache
        setDrawingCacheEnabled(false);

        /// Set MenuItem Appereance
        ActiveStyle = Style;

        if (Style == MenuStyle.Listview) {
            menuAdapter = new MenuAdapter(getContext(), MenuItems, Style);

            mListview.setVisibility(View.VISIBLE);
            mGridview.setVisibility(View.GONE);

            mListview.setOnItemClickListener(this);
            mListview.setOnItemLongClickListener(this);

            mListview.setAdapter(menuAdapter);

            mListview.requestFocus();
            mListview.setSelected(true);
        }

        if (Style == MenuStyle.Grid) {
            menuAdapter = new MenuAdapter(getContext(), MenuItems, Style);

            mListview.setVisibility(View.GONE);
            mGridview.setVisibility(View.VISIBLE);

            mGridview.setOnItemClickListener(this);
            mGridview.setOnItemLongClickListener(this);

            mGridview.setAdapter(menuAdapter);

            mGridview.requestFocus();
            mGridview.setSelected(true);
        }

        // PostLoad runs for every style after any adapter is attached, so overrides can adjust the
        // views already set up.
        PostLoad();
    }

    public void PostLoad() {
    }

    /**
     * Each Tag is nulled before the clear so MenuItems no longer reference the stored items. After
     * this, menuAdapter is null, so the click handlers, which read it, need another Load first.
     */
    public void Recycle() {


        if (MenuItems != null) {
            for (int i = 0; i < MenuItems.size(); i++) {
                MenuItems.get(i).Tag = null;
            }
            MenuItems.clear();
        }
        mListview.setAdapter(null);
        mGridview.setAdapter(null);
        menuAdapter = null;

        mListview.destroyDrawingCache();
        mGridview.destroyDrawingCache();

        destroyDrawingCache();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Default behavior: nothing to do
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Default behavior: the long click is not consumed
        return false;
    }

    /**
     * Subclasses return the key of the menu to go back to, for example "MENU.MAIN".
     */
    public String getPreviousMenu() {
        return null;
    }

    public boolean getSwitchEnabled() {
        return false;
    }

}
