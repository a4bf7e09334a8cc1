/*
 * Drives the settings dialogs the way a user would: each dialog is built from the intent the
 * launcher sends, its controls are set and Save is clicked. The result is then checked in static
 * settings fields, in a running GDE's views, or in items read back from the store. A restart is
 * imitated by destroying GDE, calling Load on the settings and starting again, so saved
 * preferences decide what the next start shows.
 */
package com.valberen.gde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.valberen.gde.data.ItemFacade;
import com.valberen.gde.data.types.ApplicationItem;
import com.valberen.gde.data.types.BaseItem;
import com.valberen.gde.data.types.UserFolderItem;
import com.valberen.gde.dialogs.DialogAnimations;
import com.valberen.gde.dialogs.DialogAppearance;
import com.valberen.gde.dialogs.DialogButtons;
import com.valberen.gde.dialogs.DialogContext;
import com.valberen.gde.dialogs.DialogDesktopSettings;
import com.valberen.gde.dialogs.DialogIconPacks;
import com.valberen.gde.dialogs.DialogIconPicker;
import com.valberen.gde.dialogs.DialogProperties;
import com.valberen.gde.dialogs.DialogSort;
import com.valberen.gde.dialogs.DialogThemes;
import com.valberen.gde.gui.views.desktop.Workspace;
import com.valberen.gde.resources.IconHandler;
import com.valberen.gde.resources.ThemeHandler;
import com.valberen.gde.settings.AppearanceSettings;
import com.valberen.gde.settings.DesktopSettings;
import com.valberen.gde.settings.ThemeSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** Job 11: each settings dialog saves, and the launcher reads the setting back. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
	/**
	 * Runs only the tasks already due on the main looper without moving the clock, so delayed work
	 * such as the save needs Host.idle instead.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts a dialog as the launcher does, with the intent it sends. */
	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup takes the activity through create, start and resume; idling afterwards lets work
		// posted during creation fill the views before the test reads them.
		T dialog = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return dialog;
	}

	private static <T extends Activity> T open(Class<T> type) {
		return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	private static void select(Activity dialog, int spinner, int position) {
		((Spinner) dialog.findViewById(spinner)).setSelection(position);
		idle();
	}

	/** Save shows a progress dialog and writes half a second later, then closes. */
	private static void save(Activity dialog) {
		dialog.findViewById(R.id.btnSave).performClick();
		// Moves the clock half a second so the delayed write runs; if the dialog is not finishing
		// afterwards, the save did not complete.
		Host.idle(500);
		assertTrue(dialog.isFinishing());
	}

	/**
	 * Pops the next started intent from the shadow's queue, so each call uses up one start and
	 * calls must follow the clicks in order.
	 */
	private static String started(ShadowActivity dialog) {
		return dialog.getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void appearanceButtonsOpenTheOtherDialogs() {
		DialogAppearance appearance = open(DialogAppearance.class);
		ShadowActivity shadow = shadowOf(appearance);
		appearance.findViewById(R.id.btnTheme).performClick();
		assertEquals(DialogThemes.class.getName(), started(shadow));
		appearance.findViewById(R.id.btnIcons).performClick();
		assertEquals(DialogIconPacks.class.getName(), started(shadow));
		appearance.findViewById(R.id.btnAnimations).performClick();
		assertEquals(DialogAnimations.class.getName(), started(shadow));
		// The wallpaper button starts a chooser, so the intent wrapped in its EXTRA_INTENT is what
		// carries ACTION_SET_WALLPAPER.
		appearance.findViewById(R.id.btnWallpaper).performClick();
		Intent chooser = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_SET_WALLPAPER, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
	}

	@Test
	public void desktopAnimationAndButtonSettingsAreReadAtTheNextStart() {
		ActivityController<GDE> running = Host.start();
		// Opened while GDE runs, so settings that take effect at once can be checked before the
		// restart below.
		DialogDesktopSettings desktop = open(DialogDesktopSettings.class);
		((SeekBar) desktop.findViewById(R.id.SeekBarDesktopScreens)).setProgress(2);
		((SeekBar) desktop.findViewById(R.id.SeekBarDesktopDefault)).setProgress(1);
		// Screens progress 2 and default progress 1 are expected to come back as three screens
		// with screen 1 shown; one click toggles the loop box, which must read back as off.
		desktop.findViewById(R.id.CheckBoxDesktopLoopScreen).performClick();
		save(desktop);

		DialogAnimations animations = open(DialogAnimations.class);
		// Transition position 4 and speed progress 12 are expected to read back as a transition
		// named Fade and a speed of 3.
		select(animations, R.id.SpinnerTransition, 4);
		((SeekBar) animations.findViewById(R.id.SeekBarTransitionSpeed)).setProgress(12);
		select(animations, R.id.SpinnerMenuAnimation, AppearanceSettings.MENUANIMATION_FADE);
		save(animations);
		assertEquals("Fade", Host.views().getDesktop().getWorkspaceTransitions().getActiveTransition().getName());

		DialogButtons buttons = open(DialogButtons.class);
		// Menu button position 4 is expected to make the menu key open the control panel menu;
		// clicking the previews box is expected to leave no preview shown on Home.
		select(buttons, R.id.SpinnerMenuButton, 4);
		buttons.findViewById(R.id.CheckBoxShowPreviews).performClick();
		save(buttons);

		// The desktop dialog restarts GDE: the new process loads the saved settings.
		running.pause().stop().destroy();
		// Load must come after destroy and before the new start, so the fresh GDE reads the saved
		// preferences into the static settings fields.
		GDEApplication.getInstance().getSettings().Load();
		running = Host.start();
		Workspace workspace = Host.views().getDesktop();
		assertEquals(3, workspace.getChildCount());
		assertEquals(1, workspace.getCurrentScreen());
		assertFalse(DesktopSettings.LOOP_ENABLED);
		assertEquals(3, AppearanceSettings.ACTIVE_TRANSITIONSPEED);
		assertEquals(AppearanceSettings.MENUANIMATION_FADE, AppearanceSettings.ACTIVE_MENUANIMATION);
		assertEquals("Fade", workspace.getWorkspaceTransitions().getActiveTransition().getName());
		// A new ACTION_MAIN intent to the running launcher acts as a Home press.
		running.newIntent(new Intent(Intent.ACTION_MAIN));
		assertFalse(Host.views().isPreviewShowing());
		running.get().onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals("MENU.SETTINGS.CONTROLPANEL", Host.views().getMenu().getMenuContainer().getActiveMenuIdentity());
	}

	@Test
	public void themeAndIconPackDialogsApplyTheChosenPackage() {
		// The last run chose packages that are gone since.
		RuntimeEnvironment.getApplication().getSharedPreferences(ThemeSettings.THEME_SETTING, Context.MODE_PRIVATE).edit()
				.putString("THEME_SELECTED_PACKAGE", "com.example.gone")
				.putString("ICONPACK_SELECTED_PACKAGE", "com.example.gone").commit();
		GDEApplication.getInstance().getSettings().Load();
		Host.start();

		// Saving only the theme dialog moves the theme to the launcher's own package while the
		// icon pack keeps the stale one, so each dialog writes only its own choice.
		save(open(DialogThemes.class));
		assertEquals("com.valberen.gde", ThemeHandler.SELECTED_THEME.Package);
		assertEquals("com.example.gone", IconHandler.SELECTED_ICONPACK.Package);
		save(open(DialogIconPacks.class));
		assertEquals("com.valberen.gde", IconHandler.SELECTED_ICONPACK.Package);

		// Load re-reads the preferences, so these asserts prove both choices were stored and not
		// just held in static fields.
		GDEApplication.getInstance().getSettings().Load();
		assertEquals("com.valberen.gde", ThemeSettings.THEME_SELECTED_PACKAGE);
		assertEquals("com.valberen.gde", ThemeSettings.ICONPACK_SELECTED_PACKAGE);
	}

	/**
	 * Files an application item in a folder at the given sort order; the title gives the package,
	 * so Zeta gives com.example.zeta, and the returned item carries the Id used later.
	 */
	private static ApplicationItem app(ItemFacade items, String title, int folder, int order) {
		ApplicationItem app = new ApplicationItem();
		app.Title = title;
		app.PackageName = "com.example." + title.toLowerCase();
		app.Container = BaseItem.ContainerType.Folder;
		app.SubContainer = folder;
		app.SortOrder = order;
		return (ApplicationItem) items.insertItem(app);
	}

	@Test
	public void contextDialogSortsAFolderAndGivesAnItemAnIconFromThePack() {
		Host.start();
		ItemFacade items = GDE.getActiveInstance().getItemFacade();
		UserFolderItem folder = new UserFolderItem();
		folder.Title = "Games";
		folder = (UserFolderItem) items.insertItem(folder);
		// Zeta is stored at order 0 and Alpha at order 1, so an A to Z sort must swap them.
		ApplicationItem zeta = app(items, "Zeta", folder.Id, 0);
		app(items, "Alpha", folder.Id, 1);

		GDEApplication.getInstance().setContextItem(folder);
		DialogContext context = open(DialogContext.class);
		assertEquals(View.GONE, context.findViewById(R.id.btnSortParent).getVisibility());
		context.findViewById(R.id.btnSort).performClick();
		DialogSort sort = open(DialogSort.class, shadowOf(context).getNextStartedActivity());
		sort.findViewById(R.id.btnSortAZ).performClick();
		save(sort);

		GDEApplication.getInstance().setContextItem(zeta);
		context = open(DialogContext.class);
		context.findViewById(R.id.btnProperties).performClick();
		DialogProperties properties = open(DialogProperties.class, shadowOf(context).getNextStartedActivity());
		properties.findViewById(R.id.btnIconPackPicker).performClick();
		// The picker is started for a result; its result code and intent are handed to the
		// properties dialog by hand with receiveResult below.
		Intent pick = shadowOf(properties).getNextStartedActivityForResult().intent;
		DialogIconPicker picker = open(DialogIconPicker.class, pick);
		GridView icons = picker.findViewById(R.id.gridviewIcons);
		assertEquals(2, icons.getCount());
		Host.click(icons, 1);
		shadowOf(properties).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		save(properties);

		// The launcher reads its items back from the store.
		Host.restart();
		// After the reload, Alpha at index 0 shows the sort was stored, and Zeta at index 1 has
		// the bitmap icon picked from the pack.
		List<BaseItem> inFolder = GDE.getActiveInstance().getItemFacade().getItems(BaseItem.ContainerType.Folder, folder.Id);
		assertEquals("Alpha", inFolder.get(0).Title);
		assertEquals(BaseItem.IconType.Bitmap, inFolder.get(1).Icon.Type);
	}
}
