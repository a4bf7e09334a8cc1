package com.valberen.gde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;

import com.valberen.gde.gui.theming.Theme;
import com.valberen.gde.gui.theming.ThemeElement;
import com.valberen.gde.resources.ResourceHandler;
import com.valberen.gde.resources.ThemeHandler;
import com.valberen.gde.settings.ThemeSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ThemeParser on GDE's own theme files, as ThemeHandler loads them, and ThemeHandler's fallbacks. */
@RunWith(RobolectricTestRunner.class)
public class ThemeTest {
	/**
	 * The slots the launcher's views read, as "path:letters": N, F, P, L are drawable-normal,
	 * -focused, -pressed and -landscape-normal; n, f, p the colours.
	 */
	private static final String COMMON = "GUI.Indicator:NF GUI.Menu:NL GUI.Menu.MenuHandle:NL GUI.Menu.MenuHandle.Back:N"
			+ " GUI.Menu.MenuHandle.Switch:N GUI.Menu.MenuHandle.Title:n Global.Button:NFPnfp Global.DesktopShortcut:FP"
			+ " Global.DesktopShortcut.Bubble:N Global.Folder.FolderContent:N Global.Folder.FolderTitle:NFPn"
			+ " Global.GridItem:FPnfp Global.ListItem:NFPnfp Global.ListItemDescription:nfp Icons.Icon_Appearance:N"
			+ " Icons.Icon_Applications:N Icons.Icon_ControlPanel:N Icons.Icon_ConversationCallIncoming:N"
			+ " Icons.Icon_ConversationCallMissed:N Icons.Icon_ConversationSMSIncoming:N Icons.Icon_DesktopSettings:N"
			+ " Icons.Icon_Folder:N Icons.Icon_FolderAdd:N Icons.Icon_FolderLive:N Icons.Icon_FolderOpen:N"
			+ " Icons.Icon_MobileSettings:N Icons.Icon_Search:N Icons.Icon_ToolbarSettings:N"
			+ " Widgets.WidgetAnalogClock.Dial:N Widgets.WidgetAnalogClock.Hour:N Widgets.WidgetAnalogClock.Minute:N"
			+ " Widgets.WidgetAppDock:N Widgets.WidgetConversations:N Widgets.WidgetSearch:N Widgets.WidgetSearch.Button:NFP"
			+ " Widgets.WidgetSearch.Button.Icon:N Widgets.WidgetSearch.TextBox:NFP Widgets.WidgetSearch.TextBox.Placeholder:N";
	/** Read by the toolbar, shown for version-1 themes. */
	private static final String TOOLBAR = "GUI.Toolbar:NL Deprecated.ToolbarAdd:NP Deprecated.ToolbarBrowser:NP"
			+ " Deprecated.ToolbarCall:NP Deprecated.ToolbarContacts:NP Deprecated.ToolbarDelete:NP"
			+ " Deprecated.ToolbarGrip:NP Deprecated.ToolbarSMS:NP Deprecated.ToolbarSettings:NP";
	/** Read by the toolstrip, shown otherwise, besides the drawables of its themeelement children. */
	private static final String TOOLSTRIP = "GUI.Toolstrip:N GUI.Toolstrip.Delete:NP";

	/**
	 * A letter's position here is the index of its field in FIELDS: 'L' is 3,
	 * DrawableLandscapeNormal.
	 */
	private static final String CODES = "NFPLnfp";
	private static final String[] FIELDS = {"DrawableNormal", "DrawableFocused", "DrawablePressed",
			"DrawableLandscapeNormal", "ColorNormal", "ColorFocused", "ColorPressed"};

	private final ResourceHandler mThemes = GDEApplication.getInstance().getResourceHandler(ResourceHandler.THEME_HANDLER);

	@After
	public void selectDefaultTheme() {
		// SELECTED_THEME and the selected package are static, so each test puts the default theme
		// back for the next.
		ThemeSettings.THEME_SELECTED_PACKAGE = ThemeHandler.ThemeDefaultPackage;
		mThemes.onReload(false);
	}

	/** Each slot named in Slots is filled with the name of a drawable or colour GDE has. */
	private static void assertFilled(Theme theme, String Slots) throws Exception {
		Resources res = GDEApplication.getInstance().getResources();
		for (String slot : Slots.split(" ")) {
			Object element = theme;
			// Follows the path through public fields, e.g. "Global.Folder.FolderTitle" gives
			// theme.Global.Folder.FolderTitle; a name with no field throws and fails the test.
			for (String name : slot.substring(0, slot.indexOf(':')).split("\\."))
				element = element.getClass().getField(name).get(element);
			for (char c : slot.substring(slot.indexOf(':') + 1).toCharArray()) {
				String value = (String) ThemeElement.class.getField(FIELDS[CODES.indexOf(c)]).get(element);
				// "" + value makes a null name the string "null"; getIdentifier gives 0 for a name
				// with no resource, and the message names the slot, letter and value.
				assertNotEquals(slot + " " + c + " = " + value, 0,
						res.getIdentifier("" + value, Character.isUpperCase(c) ? "drawable" : "color", "com.valberen.gde"));
			}
		}
	}

	private static void assertToolstripFilled(Theme theme) throws Exception {
		assertFilled(theme, TOOLSTRIP);
		// An empty list would let the loop below pass without checking anything.
		assertFalse(theme.GUI.Toolstrip.ThemeElements.isEmpty());
		for (ThemeElement element : theme.GUI.Toolstrip.ThemeElements)
			assertNotEquals(0, GDEApplication.getInstance().getResources()
					.getIdentifier("" + element.DrawableNormal, "drawable", "com.valberen.gde"));
	}

	@Test
	public void ownThemeIsVersionTwoAndFillsEverySlot() throws Exception {
		mThemes.onCreate();
		Theme theme = ThemeHandler.SELECTED_THEME;
		assertEquals(ThemeHandler.ThemePackageV2, ThemeHandler.THEME_VERSION_LOADED);
		assertFilled(theme, COMMON);
		// The toolbar slots are filled too, though a version-2 theme shows the toolstrip.
		assertFilled(theme, TOOLBAR);
		assertToolstripFilled(theme);
	}

	/** A theme that was uninstalled: the built-in theme is shown as version 2, so with the toolstrip. */
	@Test
	public void missingThemePackageFallsBackToTheBuiltInTheme() throws Exception {
		ThemeSettings.THEME_SELECTED_PACKAGE = "com.example.gone";
		mThemes.onReload(true);
		Theme theme = ThemeHandler.SELECTED_THEME;
		// The missing package keeps its name while the content comes from the built-in theme.
		assertEquals("com.example.gone", theme.Package);
		assertEquals(ThemeHandler.ThemePackageV2, ThemeHandler.THEME_VERSION_LOADED);
		assertFilled(theme, COMMON);
		assertToolstripFilled(theme);
		assertNotNull(ThemeHandler.getDrawable(theme.Icons.Icon_Folder.DrawableNormal, false));
	}

	/**
	 * An installed version-1 theme without a theme.xml, drawables or colours: everything it lacks
	 * comes from GDE, and a colour GDE lacks too is black.
	 */
	@Test
	public void versionOneThemeLackingNamesFallsBackToGDEResources() throws Exception {
		Host.install("com.example.oldtheme", "Old", ThemeHandler.ThemePackageV1, Intent.CATEGORY_DEFAULT);
		ThemeSettings.THEME_SELECTED_PACKAGE = "com.example.oldtheme";
		mThemes.onReload(true);
		Theme theme = ThemeHandler.SELECTED_THEME;
		assertEquals(ThemeHandler.ThemePackageV1, ThemeHandler.THEME_VERSION_LOADED);
		assertFilled(theme, TOOLBAR);
		// Two loads of the same name give the very same drawable object.
		assertSame(ThemeHandler.getDrawable("folder", true), ThemeHandler.getDrawable("folder", true));
		assertEquals(GDEApplication.getInstance().getResources().getColor(R.color.folder_title_color),
				ThemeHandler.getColor("folder_title_color"));
		// A colour found neither in the theme nor in GDE gives black instead of an error.
		assertEquals(Color.BLACK, ThemeHandler.getColor("no_such_color"));
	}
}
