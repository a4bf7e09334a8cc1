package com.valberen.gde;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.LiveFolders;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.method.TextKeyListener;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.valberen.gde.controllers.ActivityController;
import com.valberen.gde.controllers.Controller;
import com.valberen.gde.controllers.ViewController;
import com.valberen.gde.data.ApplicationFacade;
import com.valberen.gde.data.ItemFacade;
import com.valberen.gde.data.adapters.AddAdapter;
import com.valberen.gde.data.types.AppWidgetItem;
import com.valberen.gde.data.types.ApplicationItem;
import com.valberen.gde.data.types.BaseItem;
import com.valberen.gde.data.types.FolderItem;
import com.valberen.gde.data.types.GDEWidgetItem;
import com.valberen.gde.data.types.LiveFolderItem;
import com.valberen.gde.data.types.UserFolderItem;
import com.valberen.gde.dialogs.DialogAppearance;
import com.valberen.gde.dialogs.DialogContext;
import com.valberen.gde.gui.elements.FolderView;
import com.valberen.gde.gui.elements.LiveFolderView;
import com.valberen.gde.gui.graphics.ThumbnailDrawable;
import com.valberen.gde.gui.graphics.animations.AnimationHelper;
import com.valberen.gde.gui.views.desktop.DesktopScreen;
import com.valberen.gde.gui.views.desktop.Workspace;
import com.valberen.gde.gui.views.menu.Menu;
import com.valberen.gde.logging.GDEExceptionHandler;
import com.valberen.gde.settings.ButtonSettings;
import com.valberen.gde.settings.MenuSettings;
import com.valberen.gde.utilities.Utilities;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Default launcher application.
 * 
 */
public class GDE extends Activity implements View.OnClickListener, View.OnLongClickListener {

	public static final String LOG_TAG = "GDE";

	// Private request codes
	private static final int REQUEST_CREATE_SHORTCUT = 1;
	private static final int REQUEST_CREATE_LIVE_FOLDER = 4;
	private static final int REQUEST_CREATE_APPWIDGET = 5;
	private static final int REQUEST_PICK_APPLICATION = 6;
	private static final int REQUEST_PICK_SHORTCUT = 7;
	private static final int REQUEST_PICK_LIVE_FOLDER = 8;
	private static final int REQUEST_PICK_APPWIDGET = 9;

	/**
	 * This key is written into each injected picker entry and read back in addAppWidget. Its
	 * presence alone separates GDE widgets from app widgets.
	 */
	private static final String EXTRA_CUSTOM_WIDGET = "custom_widget";

	public static final int DIALOG_CREATE_SHORTCUT = 1;

	private ActivityController mActivityController;

	private static GDE ACTIVE_INSTANCE = null;

	private GDEExceptionHandler mGDEExceptionHandler;

	/**
	 * Saved-state key for a boolean occupancy array that findSlot passes to findAllVacantCells
	 * when the first slot search fails.
	 */
	private final static String RUNTIME_STATE_PENDING_ADD_OCCUPIED_CELLS = "GDE.add_occupied_cells";

	private DesktopScreen.CellInfo mAddItemCellInfo;
	private DesktopScreen.CellInfo mMenuAddInfo;

	private FolderItem mFolderInfo;
	/**
	 * 0 means no folder to restore, matching getInt's default for a missing "FOLDERINFO".
	 */
	private int mFolderId;

	/**
	 * Scratch buffer shared by completeAddGDEWidget and completeAddAppWidget. Its contents are
	 * overwritten on every slot search and are only meaningful right after findSlot returns true.
	 */
	private final int[] mCellCoordinates = new int[2];

	/**
	 * When true, long presses are refused. Its negation is passed as insertAtFirst.
	 */
	private boolean mDesktopLocked = false;

	/**
	 * Collects keys typed on the desktop until they start a search.
	 */
	private SpannableStringBuilder mDefaultKeySsb = null;

	private Bundle mSavedState;

	private ApplicationFacade mApplicationFacade = new ApplicationFacade();
	private ItemFacade mItemFacade = new ItemFacade();

	public boolean mInitialized = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		/* Set Theme, only with SDK 2.1+ */
		try {

			// VerifyError is caught so platforms without the needed classes skip theming.
			int apiVersion = Utilities.getAndroidSDK();
			if (apiVersion >= Build.VERSION_CODES.ECLAIR_MR1) {
				try {
					setTheme(android.R.style.Theme_Wallpaper_NoTitleBar);
				} catch (Exception e) {
					// Do nothing
				}
			}

		} catch (VerifyError ve) {
			// Do nothing
		}

		// setTheme is called before any view is inflated, as the theme must be in place by then.
		super.onCreate(savedInstanceState);
		// Must be set before anything calls getActiveInstance(). restoreState, openFolder and the
		// add dialog all reach the activity through it.
		GDE.ACTIVE_INSTANCE = this;
		mGDEExceptionHandler = new GDEExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(mGDEExceptionHandler);

		/* Start listening for AppWidget updates */
		Log.d(LOG_TAG, "Start listening");
		// Paired with stopListening in onDestroy.
		GDEApplication.getInstance().getAppWidgetHost().startListening();

		/* Force Wallpaper Dimension for the New Multiview Wallpaper */
		setWallpaperDimension();

		setContentView(R.layout.gde);

		/* Create all our controllers and instantiate the needed classes */
		initializeController();

		// Kept for restoreState in onResume and for the occupancy array in findSlot.
		mSavedState = savedInstanceState;

		mDefaultKeySsb = new SpannableStringBuilder();
		// The caret starts at 0 so TextKeyListener writes into an empty buffer.
		Selection.setSelection(mDefaultKeySsb, 0);

		/* Register our activity */
		GDEApplication.getInstance().registerActivity();

	}

	@Override
	protected void onResume() {

		super.onResume();

		// Each resume clears the lock, so long presses work again after returning from a picker or
		// dialog.
		mDesktopLocked = false;
		((ViewController) getController(Controller.VIEW_CONTROLLER))
				.getDesktop().unlock();

		/* Let the activity controller take care of the Android activity */
		mActivityController.onResume();

		// Loading and state restore run only on the first resume of this instance. mInitialized is
		// set after this block.
		if (!mInitialized) {
			/* Restore our current screen index */
			restoreState(mSavedState);

			/* Load all bindable apps in async Task */
			mItemFacade.Load();

			/* Load all managable apps in async Task */
			mApplicationFacade.Load();

			/* Load folder cell info if needed from the configuration-change */
			if (mFolderId != 0) {
				// The id comes from saved state. The looked-up item is cast to FolderItem.
				mFolderInfo = (FolderItem) GDE.getActiveInstance()
						.getItemFacade().getItem(mFolderId);
			}
		}

		mInitialized = true;

	}

	@Override
	protected void onPause() {

		super.onPause();
		/* Activity paused, pause the activity controller */
		mActivityController.onPause();

		mItemFacade.onPause();
		mApplicationFacade.onPause();

		// Only a collection hint; the runtime may ignore it.
		System.gc();
		System.runFinalization();
		System.gc();

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		/* Unregister our activity */
		GDEApplication.getInstance().unregisterActivity();

		mActivityController.onDestroy();

		/* Let the item-facade lose its members */
		mItemFacade.onDestroy();

		/* Let the application-facade lose its members */
		mApplicationFacade.onDestroy();

		// Failures while stopping the host are swallowed so the rest of the teardown still runs.
		try {
			/*
			 * Activity destroyed, stop listening for AppWidget host updates
			 */
			Log.d(LOG_TAG, "Stop listening");
			GDEApplication.getInstance().getAppWidgetHost()
					.stopListening();
		} catch (Exception e) {
			// Do nothing
		}

		TextKeyListener.getInstance().release();

		/* Manually release the reference of this massive class */
		mActivityController = null;

		/* Let the item-facade lose its members */
		mItemFacade = null;

		/* Let the application-facade lose its members */
		mApplicationFacade = null;

		// From here on getActiveInstance() returns null. Any callback arriving after destruction
		// must not rely on it.
		GDE.ACTIVE_INSTANCE = null;
		Thread.setDefaultUncaughtExceptionHandler(mGDEExceptionHandler.defaultUEH);
		mGDEExceptionHandler = null;

		System.gc();
		System.runFinalization();
		System.gc();

	}

	@Override
	public boolean onSearchRequested() {
		// The final true requests global search rather than an app-local one.
		startSearch(null, false, null, true);
		return true;
	}

	/**
	 * Returns the GDE instance while it is active
	 * 
	 * @return GDE instance when active
	 */
	public static GDE getActiveInstance() {
		return GDE.ACTIVE_INSTANCE;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The current screen and open folder id are restored in restoreState. A folder id of 0
		// cannot be told apart from no folder.
		outState.putInt(
				"CURRENTSCREEN",
				((ViewController) GDE.getActiveInstance().getController(
						ViewController.VIEW_CONTROLLER)).getDesktop()
						.getCurrentScreen());
		if (mFolderInfo != null) {
			outState.putInt("FOLDERINFO", mFolderInfo.Id);
		}
	}

	private void restoreState(Bundle savedState) {

		if (savedState == null) {
			return;
		}

		// A missing key reads as screen 0.
		final int CurrentScreen = savedState.getInt("CURRENTSCREEN");
		((ViewController) GDE.getActiveInstance().getController(
				ViewController.VIEW_CONTROLLER)).getDesktop().setCurrentScreen(
				CurrentScreen);

		final int folderId = savedState.getInt("FOLDERINFO");
		if (folderId != 0) {
			mFolderId = folderId;
		}

	}

	/**
	 * Let the ActivityController manage the creation of itself. The activity
	 * controller wil instantiate all others.
	 */
	public void initializeController() {

		mActivityController = new ActivityController();
		mActivityController.onCreate();

	}

	public ActivityController getActivityController() {
		return mActivityController;
	}

	public Controller getController(String Identifier) {
		return mActivityController.getController(Identifier);
	}

	public ItemFacade getItemFacade() {
		return mItemFacade;
	}

	public ApplicationFacade getApplicationFacade() {
		return mApplicationFacade;
	}

	/**
	 * Force Wallpaper dimension for the New Multiview Wallpaper. The
	 * WallpaperManager is reached through reflection, as it only exists from
	 * API level 7 on.
	 */
	private void setWallpaperDimension() {
		try {
			int apiVersion = Utilities.getAndroidSDK();
			try {
				if (apiVersion >= Build.VERSION_CODES.ECLAIR_MR1) { // If API-Version 7

					// WallpaperManager is looked up by name so the class still loads on platforms
					// without it. Any failure in this block is only logged, and onCreate carries
					// on.
					Class classToInvestigate = Class
							.forName("android.app.WallpaperManager");
					Method methodGetInstance = classToInvestigate
							.getDeclaredMethod("getInstance", Context.class);
					Object wallpaperManager = methodGetInstance.invoke(
							classToInvestigate, this);

					/* Calculate the correct size for the Android:ROM */
					Display display = getWindowManager().getDefaultDisplay();
					// A square display counts as landscape, which gives the same width and height.
					boolean isPortrait = display.getWidth() < display
							.getHeight();

					final int width = isPortrait ? display.getWidth()
							: display.getHeight();
					final int height = isPortrait ? display.getHeight()
							: display.getWidth();

					Method methlist[] = classToInvestigate
							.getDeclaredMethods();

					for (int i = 0; i < methlist.length; i++) {
						Method m = methlist[i];

						if (m.getName().equalsIgnoreCase(
								"suggestDesiredDimensions")) {

							// The wallpaper is asked to be twice as wide as the screen's short
							// side, with the long side as height. A 480x800 display gives 960x800
							// in either orientation, because width and height are picked by which
							// side is shorter. Every declared method with this name, ignoring
							// case, is invoked with two ints.
							m.invoke(wallpaperManager, width * 2, height);
						}
					}

				}
			} catch (Exception e) {
				Log.d("LiveWallpaper", "Error: " + e.getMessage());
			}
		} catch (VerifyError ve) {
			// Do nothing
		}
	}

	/**
	 * Close a folder that is currently open. If no folder is open, does
	 * nothing.
	 */
	private void closeFolder() {

		FolderView folder = ((ViewController) getController(ViewController.VIEW_CONTROLLER))
				.getDesktop().getOpenFolder();

		if (folder != null) {
			closeFolder(folder);
		}
	}

	/**
	 * Close the folder specified.
	 * 
	 * @param folder
	 *            Closes the specified folder
	 */
	public void closeFolder(final FolderView folder) {

		// Opened is cleared both on the view's item and on any facade item with the same Id,
		// because they may be different objects. handleFolderClick decides between opening and
		// closing by reading Opened.
		folder.getInfo().Opened = false;

		for (BaseItem item : mItemFacade.getItems().values()) {
			if (item.Id == folder.getInfo().Id) {
				((FolderItem) item).Opened = false;
			}
		}

		// The folder may already be detached, so removeView runs only when it has a parent.
		ViewGroup parent = (ViewGroup) folder.getParent();
		if (parent != null) {
			parent.removeView(folder);
		}
		folder.onClose();

	}

	public void openFolder(FolderItem folderInfo) {
		if (folderInfo instanceof FolderItem) {
			if (folderInfo instanceof LiveFolderItem) {
				LiveFolderItem liveFolderInfo = (LiveFolderItem) folderInfo;

				// Folders open at cell 0,0 spanning 4x4 on their SubContainer screen. Opened is
				// set before the view is added, and bind runs after it is placed.
				LiveFolderView folder = LiveFolderView.fromXml(this,
						liveFolderInfo);

				folder.Load();
				folderInfo.Opened = true;
				((ViewController) getController(ViewController.VIEW_CONTROLLER))
						.getDesktop().addInScreen(folder,
								folderInfo.SubContainer, 0, 0, 4, 4);

				folder.bind(liveFolderInfo);
				folder.onOpen();
			} else {

				final FolderView openFolder = (FolderView) LayoutInflater.from(
						this).inflate(R.layout.folderview, null);

				openFolder.Load();

				openFolder.setDragger(((ViewController) GDE.getActiveInstance()
						.getController(ViewController.VIEW_CONTROLLER))
						.getWindowFrame());

				folderInfo.Opened = true;

				((ViewController) getController(ViewController.VIEW_CONTROLLER))
						.getDesktop().addInScreen(openFolder,
								folderInfo.SubContainer, 0, 0, 4, 4);

				openFolder.bind(folderInfo);
				openFolder.onOpen();

			}
		}
	}

	/**
	 * Handle a click on a folder
	 * 
	 * @param folderInfo
	 *            Folder item that was clicked
	 */
	public void handleFolderClick(FolderItem folderInfo) {

		// Not opened means close any open folder, then open this one. Marked open but with no view
		// found means the flag is stale, so it is reset and the next click opens the folder.
		// Otherwise the folder is closed, and it is reopened only if it sat on a screen other than
		// the current one. A second click on the same screen therefore just closes it.
		if (!folderInfo.Opened) {
			/* Close already opened folders before opening a new one */
			closeFolder();
			/* open the desired folder */
			openFolder(folderInfo);
		} else {

			/* Find an already opened folder */
			final FolderView openFolder = ((ViewController) GDE.getActiveInstance()
					.getController(ViewController.VIEW_CONTROLLER))
					.getDesktop().getFolderForTag(folderInfo);

			/* Try to force the items to be loaded in it */
			if (openFolder == null) {
				folderInfo.Opened = false;
			} else {
				openFolder.Load();

				if (openFolder != null) {
					final int folderScreen = ((ViewController) getController(ViewController.VIEW_CONTROLLER))
							.getDesktop()
							.getScreenForView(openFolder);
					closeFolder(openFolder);
					if (folderScreen != ((ViewController) getController(ViewController.VIEW_CONTROLLER))
							.getDesktop().getCurrentScreen()) {

						/* Close other folders */
						closeFolder();
						/* Open the requested folder on the current screen */
						openFolder(folderInfo);
					}
				}
			}

		}

	}

	public void addItems(boolean cellselected) {
		// Without a selected cell, vacancy is computed for the whole desktop.
		if (cellselected == false) {
			mMenuAddInfo = ((ViewController) getController(Controller.VIEW_CONTROLLER))
					.getDesktop().findAllVacantCells(null);
			showAddDialog(mMenuAddInfo);
		} else {
			showAddDialog(mAddItemCellInfo);
		}
	}

	/**
	 * On success the found position is written into cellInfo. False means no room, and a toast has
	 * already been shown.
	 */
	public boolean findSingleSlot(DesktopScreen.CellInfo cellInfo)

	{

		final int[] xy = new int[2];
		if (findSlot(cellInfo, xy, 1, 1)) {
			cellInfo.cellX = xy[0];
			cellInfo.cellY = xy[1];
			return true;
		}
		return false;
	}

	private boolean findSlot(DesktopScreen.CellInfo cellInfo, int[] xy,
			int spanX, int spanY)

	{

		// Only xy carries the position back. The reassigned cellInfo stays local, so the caller's
		// object keeps its old vacancy data. The retry recomputes vacancy over the whole desktop,
		// using the occupancy array from saved state when one exists. If the second search also
		// fails, the user sees the out-of-space toast.
		if (!cellInfo.findCellForSpan(xy, spanX, spanY)) {
			boolean[] occupied = mSavedState != null ? mSavedState
					.getBooleanArray(RUNTIME_STATE_PENDING_ADD_OCCUPIED_CELLS)
					: null;
			Workspace desktop = ((ViewController) getController(Controller.VIEW_CONTROLLER))
					.getDesktop();
			cellInfo = desktop.findAllVacantCells(occupied);
			if (!cellInfo.findCellForSpan(xy, spanX, spanY)) {
				Toast.makeText(this, getString(R.string.out_of_space),
						Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return true;
	}

	/**
	 * HOME/BACK handling
	 */
	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);

		if (Intent.ACTION_MAIN.equals(intent.getAction())) {

			// also will close any panels, such as notification bar
			getWindow().closeAllPanels();

			// dismissDialog throws when the dialog was never shown. The exception is swallowed so
			// the Home handling continues.
			try {
				// remove the add dialog if showing
				dismissDialog(GDE.DIALOG_CREATE_SHORTCUT);

				((ViewController) GDE.getActiveInstance().getController(
						ViewController.VIEW_CONTROLLER)).getDesktop().unlock();
			} catch (Exception e) {
				// we get exceptions if dialog is not active, just ignore
			}

			/*
			 * Only act on Home when we weren't merely brought to the front;
			 * otherwise just close the menu.
			 */
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) {

				/* Close the menu and hide the preview window when needed */
				ViewController viewController = ((ViewController) GDE
						.getActiveInstance().getController(
								ViewController.VIEW_CONTROLLER));
				Menu menu = viewController.getMenu();
				if ( menu.isOpened() ) {
					menu.Close(false);
				} else if (viewController.isPreviewShowing()) {
					((ViewController) GDE.getActiveInstance().getController(
							ViewController.VIEW_CONTROLLER)).hidePreview();
				} else if (!((ViewController) GDE.getActiveInstance()
						.getController(ViewController.VIEW_CONTROLLER))
						.getDesktop().isDefaultScreenShowing()) {
					// not on default
					((ViewController) GDE.getActiveInstance().getController(
							ViewController.VIEW_CONTROLLER)).getDesktop()
							.moveToDefaultScreen();
				} else if (ButtonSettings.HOME_PREVIEW_ENABLED) {
					((ViewController) GDE.getActiveInstance().getController(
							ViewController.VIEW_CONTROLLER)).showPreview();
				}

				/*
				 * Close the soft keyboard if the window currently shows it
				 */
				final View v = getWindow().peekDecorView();
				// The keyboard can only be hidden once the window has a token.
				if (v != null && v.getWindowToken() != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}

			} else {
				// we will need to close our menu now
				((ViewController) GDE.getActiveInstance().getController(
						ViewController.VIEW_CONTROLLER)).getMenu().Close(false);

			}
		}
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {

		// Results are processed only while an add target cell exists. Otherwise they are dropped.
		// !mDesktopLocked is passed on as insertAtFirst.
		if (resultCode == RESULT_OK && mAddItemCellInfo != null) {
			switch (requestCode) {
			case REQUEST_CREATE_SHORTCUT:
				completeAddShortcut(data, mAddItemCellInfo, !mDesktopLocked);
				break;
			case REQUEST_CREATE_LIVE_FOLDER:
				completeAddLiveFolder(data, mAddItemCellInfo, !mDesktopLocked);
				break;
			case REQUEST_CREATE_APPWIDGET:
				completeAddAppWidget(data, mAddItemCellInfo, !mDesktopLocked);
				break;
			case REQUEST_PICK_APPLICATION:
				/* an application was picked */
				completeAddApplication(this, data, mAddItemCellInfo,
						!mDesktopLocked);
				break;
			// The PICK steps only decide what to launch next. Their follow-up activity returns
			// under the matching CREATE or PICK_APPLICATION code.
			case REQUEST_PICK_SHORTCUT:
				addShortcut(data);
				break;
			case REQUEST_PICK_LIVE_FOLDER:
				addFolder(data);
				break;
			case REQUEST_PICK_APPWIDGET:
				addAppWidget(data);
				break;

			}
		} else if ((requestCode == REQUEST_PICK_APPWIDGET || requestCode == REQUEST_CREATE_APPWIDGET)
				&& (resultCode == RESULT_CANCELED) && (data != null)) {
			/*
			 * Clean up the appWidgetId if we canceled the pick or configure event
			 */

			final int appWidgetId = data.getIntExtra(
					AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
			// -1 is the default used when the cancelled result carries no id. Only a real id is
			// handed back to the host.
			if (appWidgetId != -1) {
				GDEApplication.getInstance().getAppWidgetHost()
						.deleteAppWidgetId(appWidgetId);
			}
		}
	}

	@Override
	public Dialog onCreateDialog(int id)

	{

		switch (id)

		{

		case DIALOG_CREATE_SHORTCUT:
			// If building the dialog throws, the id falls through to super.onCreateDialog.
			try {

				return new CreateShortcut().createDialog();
			} catch (Exception e) {

			}

		}
		return super.onCreateDialog(id);

	}

	/**
	 * Prepares the dialog each time before it is shown
	 * 
	 * @param dialog
	 *            dialog to be prepared
	 */

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		Workspace desktop = ((ViewController) getController(Controller.VIEW_CONTROLLER))
				.getDesktop();

		switch (id) {

		case DIALOG_CREATE_SHORTCUT:
			// This runs before every showing, so the desktop stays locked while the add dialog is
			// up. cleanup() unlocks it again.
			desktop.lock();
			break;

		}
	}

	/**
	 * Displays the shortcut creation dialog and launches, if necessary, the
	 * appropriate activity.
	 */
	private void showAddDialog(DesktopScreen.CellInfo cellInfo) {
		// The cell is kept for onActivityResult, which ignores results while this is null.
		mAddItemCellInfo = cellInfo;
		showDialog(DIALOG_CREATE_SHORTCUT);
	}

	/**
	 * Opens the context dialog for the given folder
	 * 
	 * @param info
	 *            folder to rename
	 */
	public void showRenameDialog(FolderItem info) {
		// The item reaches DialogContext through the application object, not the intent.
		GDEApplication.getInstance().setContextItem(info);
		Intent intentContext = new Intent(this, DialogContext.class);
		GDE.getActiveInstance().startActivity(intentContext);
	}

	/**
	 * Class that manages the dialog to create desktop shortcuts.
	 * 
	 * 
	 */

	private class CreateShortcut implements DialogInterface.OnClickListener,
			DialogInterface.OnCancelListener {
		private AddAdapter mAdapter;

		/**
		 * Creates the dialog
		 * 
		 * @return dialog
		 */
		Dialog createDialog() {

			mAdapter = new AddAdapter();
			AlertDialog.Builder builder = new AlertDialog.Builder(
					GDE.getActiveInstance());
			builder.setTitle(getString(R.string.menu_item_add_item));
			builder.setAdapter(mAdapter, this);
			builder.setInverseBackgroundForced(true);

			AlertDialog dialog = builder.create();
			dialog.setOnCancelListener(this);
			return dialog;
		}

		/**
		 * This method is called when the dialog is canceled.
		 */
		@Override
		public void onCancel(DialogInterface dialog) {
			cleanup();
		}

		/**
		 * Clean up once the dialog is removed soft block.
		 */
		private void cleanup() {

			Workspace workspace = ((ViewController) getController(Controller.VIEW_CONTROLLER))
					.getDesktop();
			workspace.unlock();
			dismissDialog(DIALOG_CREATE_SHORTCUT);

		}

		/**
		 * On click listener for dialog Called with the choice of adding, this
		 * launches the appropriate activity from where it gets the result
		 */
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Resources res = getResources();

			// The dialog is removed and the desktop unlocked before any picker starts.
			cleanup();

			// which is the position in AddAdapter, so these cases must follow that adapter's entry
			// order.
			switch (which) {
			case 0: {

				// Select a shortcut, with "Applications" as extra entry
				Bundle b = new Bundle();

				ArrayList<String> shortcutNames = new ArrayList<String>();
				// This adds an extra "Applications" entry to the shortcut picker. When it is
				// chosen, the result's EXTRA_SHORTCUT_NAME equals this string, which
				// addShortcut(Intent) compares against. The name and icon lists are parallel and
				// must stay the same length.
				shortcutNames.add(res.getString(R.string.group_applications));

				b.putStringArrayList(Intent.EXTRA_SHORTCUT_NAME, shortcutNames);

				ArrayList<ShortcutIconResource> shortcutIcons = new ArrayList<ShortcutIconResource>();
				shortcutIcons.add(ShortcutIconResource.fromContext(
						GDE.getActiveInstance(),
						R.drawable.icon_applications));

				b.putParcelableArrayList(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
						shortcutIcons);

				// start the pick activity
				Intent pickIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
				pickIntent.putExtra(Intent.EXTRA_INTENT, new Intent(
						Intent.ACTION_CREATE_SHORTCUT));
				pickIntent.putExtra(Intent.EXTRA_TITLE,
						getText(R.string.title_select_shortcut));
				pickIntent.putExtras(b);

				startActivityForResult(pickIntent, REQUEST_PICK_SHORTCUT);
			}
				break;

			// Add widget.

			case 1: {

				// The id is allocated before the picker opens. It is released again either in
				// onActivityResult on cancel or in addAppWidget when a GDE widget is chosen.
				final int appWidgetId = GDEApplication.getInstance()
						.getAppWidgetHost().allocateAppWidgetId();
				final Intent pickIntent = new Intent(
						AppWidgetManager.ACTION_APPWIDGET_PICK);
				pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
						appWidgetId);

				/*
				 * Inject the GDE widgets into the widget picker
				 */
				final ArrayList<AppWidgetProviderInfo> customInfo = new ArrayList<AppWidgetProviderInfo>();
				// customInfo and customExtras are parallel lists. Entry i in one describes the
				// same widget as entry i in the other. The picker returns the extras of the chosen
				// entry, so EXTRA_CUSTOM_WIDGET reaches addAppWidget only for GDE widgets.
				final ArrayList<Bundle> customExtras = new ArrayList<Bundle>();

				final ArrayList<BaseItem> GDEWidgets = GDEApplication
						.getInstance().getGDEWidgetManager()
						.getAvailableWidgets();

				final int widgetCount = GDEWidgets.size();
				for (int i = 0; i < widgetCount; i++) {

					final GDEWidgetItem widget = (GDEWidgetItem) GDEWidgets.get(i);
					final AppWidgetProviderInfo info = new AppWidgetProviderInfo();

					info.provider = new ComponentName(getPackageName(), "XXX.YYY"
							+ i); // TODO custom AppWidgetProviderInfo
					info.label = widget.WidgetLabel;
					info.icon = widget.WidgetIcon;

					customInfo.add(info); // Lets attach the information about
											// the GDEWidget to our custom info

					final Bundle b = new Bundle();
					// the public name of the widget
					b.putString(GDE.EXTRA_CUSTOM_WIDGET, widget.WidgetName);
					customExtras.add(b);

				}

				pickIntent.putParcelableArrayListExtra(
						AppWidgetManager.EXTRA_CUSTOM_INFO, customInfo);
				pickIntent.putParcelableArrayListExtra(
						AppWidgetManager.EXTRA_CUSTOM_EXTRAS, customExtras);

				startActivityForResult(pickIntent, REQUEST_PICK_APPWIDGET);

			}
				break;

			// folder.

			case 2: {

				/*
				 * Select a live folder, with a plain folder as extra entry
				 */
				Bundle b = new Bundle();

				ArrayList<String> shortcutNames = new ArrayList<String>();
				// Extra plain-folder entry. addFolder(Intent) recognises it by comparing the
				// returned shortcut name with this same string.
				shortcutNames.add(res.getString(R.string.group_folder));

				b.putStringArrayList(Intent.EXTRA_SHORTCUT_NAME, shortcutNames);

				ArrayList<ShortcutIconResource> shortcutIcons = new ArrayList<ShortcutIconResource>();
				shortcutIcons.add(ShortcutIconResource.fromContext(
						GDE.getActiveInstance(),
						R.drawable.folder_add));

				b.putParcelableArrayList(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
						shortcutIcons);

				// start the pick activity
				Intent pickIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
				pickIntent.putExtra(Intent.EXTRA_INTENT, new Intent(
						LiveFolders.ACTION_CREATE_LIVE_FOLDER));
				pickIntent.putExtra(Intent.EXTRA_TITLE,
						getText(R.string.title_select_live_folder));
				pickIntent.putExtras(b);

				startActivityForResult(pickIntent, REQUEST_PICK_LIVE_FOLDER);

			}
				break;

			case 3: { // appearance settings

				// intent DialogAppearance
				Intent intentAppearance = new Intent(
						getActiveInstance(), DialogAppearance.class);
				getActiveInstance().startActivity(
						intentAppearance);

			}
				break;
			}
		}
	}

	/**
	 * Handles the menu key and starts a search with typed keys.
	 * 
	 * @param keyCode
	 *            on key down event
	 * @param event
	 *            Event that was fired
	 */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled = false;
		ViewController viewController = (ViewController) getController(ViewController.VIEW_CONTROLLER);

		// While the preview is showing, the menu key falls through to default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU
				&& !(viewController.isPreviewShowing())) {

			/* Right-Menu button pressed, open the menu */

			if (viewController.getMenu().isClosed()) {
				// "MENU.LASTKNOWN" keeps whichever menu was last shown, falling back to
				// "MENU.MAIN" when none is active. Any other setting switches to the configured
				// menu unless it is already active.
				if (!MenuSettings.MENU_BUTTON_ACTION
						.equalsIgnoreCase("MENU.LASTKNOWN")) {

					/* close / open / swap menu ) */
					if (viewController.getMenu().getMenuContainer()
							.getActiveMenu() != null) {
						if (!viewController
								.getMenu()
								.getMenuContainer()
								.getActiveMenuIdentity()

								/*
								 * Leave the menu opened as it is already
								 * displayed
								 */
								.equalsIgnoreCase(
										MenuSettings.MENU_BUTTON_ACTION)) {
							viewController.getMenu().getMenuContainer()
									.showMenu(MenuSettings.MENU_BUTTON_ACTION);
						}
					} else {
						/* No menu visible at moment, display the correct menu */
						viewController.getMenu().getMenuContainer()
								.showMenu(MenuSettings.MENU_BUTTON_ACTION);
					}

				} else {

					if (viewController.getMenu().getMenuContainer()
							.getActiveMenu() == null) {
						/* No menu visible at moment, display the main menu */
						viewController.getMenu().getMenuContainer()
								.showMenu("MENU.MAIN");
					}

				}

			}

			/* Open the menu */
			viewController.getMenu().Toggle(true);

			handled = true;
		} else {

			handled = super.onKeyDown(keyCode, event);

			/*
			 * Listen for keyboard events when onKeyDown returns false.
			 */
			if (!handled && acceptFilter() && (keyCode != KeyEvent.KEYCODE_ENTER)) {

				boolean gotKey = false;
				gotKey = TextKeyListener.getInstance().onKeyDown(viewController.getDesktop(),
						mDefaultKeySsb, keyCode, event);

				if (gotKey && mDefaultKeySsb != null && mDefaultKeySsb.length() > 0) {
					String str = mDefaultKeySsb.toString();

					SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

					/* Populate the bundle with some data we want to share */
					Bundle appSearchData = new Bundle();
					/* Fire the search with as String query the entered value */
					searchManager.startSearch(str, false, getComponentName(),
							appSearchData, true);

					mDefaultKeySsb.clear();
					mDefaultKeySsb.clearSpans();
					Selection.setSelection(mDefaultKeySsb, 0);
					handled = true;

				}

			}
		}

		return handled;

	}

	/**
	 * Swallows the home key and lets the back key close the preview, the menu
	 * or an open folder.
	 * 
	 * @param event
	 *            KeyEvent that was fired
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Do code on down-press
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			ViewController viewController = (ViewController) getController(ViewController.VIEW_CONTROLLER);

			switch (event.getKeyCode()) {

			// Home is consumed here. Home navigation is handled in onNewIntent through ACTION_MAIN
			// instead.
			case KeyEvent.KEYCODE_HOME: {
				// Home-button pressed
				return true;
			}

			// Back always returns true, so it never reaches the default handling that would finish
			// the activity. The desktop sees the event first, then the preview is hidden, then the
			// menu steps back or closes, or an open folder is closed.
			case KeyEvent.KEYCODE_BACK: {

				/* Let the desktop handle some flags */
				viewController.getDesktop().dispatchKeyEvent(event);

				if ( viewController.isPreviewShowing() ) {
					viewController.hidePreview();
				}

				if (!viewController.getMenu().isClosed()) {
					/* Menu is opened */
					if (!viewController.getMenu().getMenuContainer()
							.showPreviousMenu()) {
						/* No menu is on the stack, close the menu */
						viewController.getMenu().Close(true);
					} else {
						/* the menu has gone back to the previous menu */
						closeFolder();
					}
				} else {
					/* The menu is not open, close the folder if one is open */
					closeFolder();
				}

				return true;
			}
			default:
				break;

			}
		}

		return super.dispatchKeyEvent(event);

	}

	/**
	 * Monitors what item was longclicked, which will result in opening the add
	 * dialog or changing the user item.
	 * 
	 * @param v
	 *            The item that was longclicked
	 * @return Indicates whether the longclick was a success
	 */
	@Override
	public boolean onLongClick(View v) {

		Workspace desktop = ((ViewController) getController(Controller.VIEW_CONTROLLER))
				.getDesktop();

		/*
		 * We don't accept long-clicks while the desktop is locked, but we do
		 * accept non-consumed clicks otherwise
		 */
		if (mDesktopLocked) {
			return false;
		} else {
			/*
			 * Long-clicked on one of desktop screens ( mostly) cell, or we
			 * really clicked on desktop?
			 */
			DesktopScreen.CellInfo cellInfo;
			// Cells carry no CellInfo tag of their own, so for a child view the tag is read from
			// its parent DesktopScreen.
			if ((v instanceof DesktopScreen) == false)
				cellInfo = (DesktopScreen.CellInfo) ((View) v.getParent()).getTag();
			else
				cellInfo = (DesktopScreen.CellInfo) v.getTag();

			// A long press without cell info is consumed and otherwise ignored.
			if (cellInfo == null) {
				// cellInfo is unavailable, likely we were long-clicking the
				// the wallpaper... most likely the wallpaper preview
				return true;
			}

			if (desktop.allowLongPress()) {
				if (cellInfo.cell == null) {
					// Not a cell or appwidget, launch add items
					if (cellInfo.valid) {
						// Long press is switched off before the add dialog opens.
						desktop.setAllowLongPress(false);
						showAddDialog(cellInfo);
					}
				} else {
					// User long-pressed on an item, start dragging it
					desktop.startDrag(cellInfo);
				}
			}
			return true;

		}
	}

	/**
	 * Launches a clicked application after its launch animation, or handles a
	 * clicked folder.
	 * 
	 * @param v
	 *            The item that was clicked
	 */
	@Override
	public void onClick(View v) {

		Object tag = v.getTag();
		if (tag instanceof ApplicationItem) {
			final ApplicationItem app = (ApplicationItem) tag;

			// The launch is deferred until the animation ends. Nothing is started for the click
			// until onAnimationEnd runs.
			AnimationSet anim = AnimationHelper.getLaunchAnimation(v);
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
					// LaunchIntent is filled in here, just before it is used.
					app.setLaunchIntent();
					GDE.getActiveInstance().getActivityController()
							.startActivitySafely(app.LaunchIntent);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
			});
			v.setAnimation(anim);
		}
		// This is a separate check, not an else branch, so a tag is tested for both types.
		if (tag instanceof FolderItem) {
			handleFolderClick((FolderItem) tag);
		}
	}

	/**
	 * Finish a add cycle from all the items
	 * 
	 * @param context
	 *            context from where the action was launched
	 * @param data
	 *            Intent data that contains the data for the item
	 * @param cellInfo
	 *            Position on the desktop where to add an item
	 * @param insertAtFirst
	 *            Indicates whether the item should be inserted at the first
	 *            position or signalling at least a change has occured
	 */
	private void completeAddApplication(Context context, Intent data,
			DesktopScreen.CellInfo cellInfo, boolean insertAtFirst) {

		/* Update the current screen */
		Workspace workspace = ((ViewController) getController(Controller.VIEW_CONTROLLER))
				.getDesktop();
		// The target screen is forced to the current screen, whichever screen the add started
		// from.
		cellInfo.screen = workspace.getCurrentScreen();

		if (findSingleSlot(cellInfo)) {

			final ComponentName component = data.getComponent();
			// Application key is package and class joined by "_". For example, package a.b with
			// class a.b.Main looks up "a.b_a.b.Main". If there is no match, nothing is added.
			ApplicationItem app = mApplicationFacade.getApplication(component
					.getPackageName() + "_" + component.getClassName());
			if (app != null) {
				app.setCellInfo(cellInfo);

				BaseItem itemInfo = mItemFacade.insertItem(app);
				workspace.addInScreen(itemInfo);
			}
		}

	}

	/**
	 * Adds a shortcut to the desktop
	 * 
	 * @param data
	 *            Intent data that contains the data for the item
	 * @param cellInfo
	 *            cell where to add the shortcut to
	 * @param insertAtFirst
	 *            Indicates whether or not to add the shortcut as first item of
	 *            the desktop
	 */
	private void completeAddShortcut(Intent data, DesktopScreen.CellInfo cellInfo,
			boolean insertAtFirst) {

		Workspace workspace = ((ViewController) getController(Controller.VIEW_CONTROLLER))
				.getDesktop();

		/* Update the current screen */
		cellInfo.screen = workspace.getCurrentScreen();
		if (findSingleSlot(cellInfo)) {
			final ApplicationItem itemInfo = addShortcut(this, data, cellInfo,
					false);
			itemInfo.setCellInfo(cellInfo);

			BaseItem insertItem = mItemFacade.insertItem(itemInfo);
			workspace.addInScreen(insertItem);

		}

	}

	/**
	 * Builds the item for the given shortcut data
	 * 
	 * @param context
	 *            context in which to add the shortcut
	 * @param data
	 *            Intent data that contains the data for the item
	 * @param cellInfo
	 *            cell where to add the shortcut to
	 * @param notify
	 *            Indicates whether obsevers need to be notified
	 */
	public ApplicationItem addShortcut(Context context, Intent data,
			DesktopScreen.CellInfo cellInfo, boolean notify) {

		final Intent intent = data
				.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		final String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
		final Bitmap bitmap = data
				.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);

		Drawable icon = null;
		ApplicationItem info = new ApplicationItem();

		// Icon delivered as bitmap?
		if (bitmap != null) {

			info.Icon.Type = BaseItem.IconType.Bitmap;

			info.Icon.Bitmap = new ThumbnailDrawable(bitmap, "newItem");
		} else {
			final Parcelable extra = data
					.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
			if (extra != null && extra instanceof ShortcutIconResource) {
				try {
					final ShortcutIconResource iconResource = (ShortcutIconResource) extra;
					final PackageManager packageManager = context
							.getPackageManager();
					Resources resources = packageManager
							.getResourcesForApplication(iconResource.packageName);
					// The resource name is a full "package:type/name" identifier. A name that is
					// not found yields 0, and getDrawable then throws, which the catch below
					// absorbs.
					final int id = resources.getIdentifier(
							iconResource.resourceName, null, null);
					icon = resources.getDrawable(id);
					info.Icon.Type = BaseItem.IconType.Resource;
					info.Icon.Package = iconResource.packageName;
					info.Icon.Resource = iconResource.resourceName;
				} catch (Exception e) {
					Log.d(LOG_TAG, "Could not load shortcut icon: " + extra);
				}
			}
		}

		// Shortcut icon going bad, use defaultIcon ?
		if (icon == null) {

			// This is reached both when loading a resource icon fails and after the bitmap branch,
			// which never sets icon. Either way the item ends up typed as Bitmap.
			info.Icon.Type = BaseItem.IconType.Bitmap;
			Log.d(LOG_TAG, "Could not load shortcut bitmap");

		}

		info.Title = name;
		info.LaunchIntent = intent;

		// Shortcuts built here always belong to the desktop container.
		info.Container = BaseItem.ContainerType.Desktop;

		return info;
	}

	/**
	 * Adds a folder at the specified location
	 * 
	 * @param data
	 *            data of the folder to add
	 */
	void addFolder(Intent data) {

		Resources res = getResources();
		String group_folder = res.getString(R.string.group_folder);
		String shortcutName = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
		// A name matching the extra folder entry creates a user folder in place. Any other result
		// is the live folder's own create intent, launched to get its data.
		if (group_folder != null && group_folder.equals(shortcutName)) {
			addFolder(!mDesktopLocked);
		} else {
			startActivityForResult(data, REQUEST_CREATE_LIVE_FOLDER);
		}

	}

	/**
	 * Adds a folder
	 * 
	 * @param insertAtFirst
	 *            Indicates whether the folder has been added on the first
	 *            position of the desktop
	 */
	void addFolder(boolean insertAtFirst) {

		UserFolderItem folderInfo = new UserFolderItem();
		folderInfo.Title = "Folder";

		Workspace workspace = ((ViewController) getController(Controller.VIEW_CONTROLLER))
				.getDesktop();
		// The shared pending-add cell is reused and modified in place.
		DesktopScreen.CellInfo cellInfo = mAddItemCellInfo;
		cellInfo.screen = workspace.getCurrentScreen();
		if (findSingleSlot(cellInfo)) {
			folderInfo.setCellInfo(cellInfo);

			BaseItem itemInfo = mItemFacade.insertItem(folderInfo);
			workspace.addInScreen(itemInfo);

		}

	}

	/**
	 * Finish a add cycle from live-folder to the dest.
	 * 
	 * @param data
	 *            data od the live folder
	 * @param cellInfo
	 *            cell where to add the live-folder
	 * @param insertAtFirst
	 *            Indicates whether the live folder needs to be added as the
	 *            first item
	 */
	private void completeAddLiveFolder(Intent data, DesktopScreen.CellInfo cellInfo,
			boolean insertAtFirst) {

		Workspace workspace = ((ViewController) getController(Controller.VIEW_CONTROLLER))
				.getDesktop();

		cellInfo.screen = workspace.getCurrentScreen();
		if (findSingleSlot(cellInfo)) {
			LiveFolderItem info = addLiveFolder(this, data, false);
			info.setCellInfo(cellInfo);

			BaseItem itemInfo = mItemFacade.insertItem(info);
			workspace.addInScreen(itemInfo);

		}

	}

	/**
	 * Builds a live-folder item from the picked data
	 * 
	 * @param context
	 *            context from where the add action is launched (bound to)
	 * @param data
	 *            live-folder data
	 * @param notify
	 *            Indicates whether the observers need to be notified
	 * @return live folder item
	 */
	static LiveFolderItem addLiveFolder(Context context, Intent data,
			boolean notify) {

		LiveFolderItem info = new LiveFolderItem();

		final Intent baseIntent = data
				.getParcelableExtra(LiveFolders.EXTRA_LIVE_FOLDER_BASE_INTENT);
		final String name = data
				.getStringExtra(LiveFolders.EXTRA_LIVE_FOLDER_NAME);

		Drawable icon = null;
		ShortcutIconResource iconResource = null;

		final Parcelable extra = data
				.getParcelableExtra(LiveFolders.EXTRA_LIVE_FOLDER_ICON);
		if (extra != null && extra instanceof ShortcutIconResource) {
			try {
				iconResource = (ShortcutIconResource) extra;
				final PackageManager packageManager = context
						.getPackageManager();
				Resources resources = packageManager
						.getResourcesForApplication(iconResource.packageName);
				final int id = resources.getIdentifier(
						iconResource.resourceName, null, null);
				icon = resources.getDrawable(id);
				info.Icon.Type = BaseItem.IconType.Resource;
			} catch (Exception e) {
				Log.d(LOG_TAG, "Could not load live folder icon: " + extra);
			}
		}

		// Only a local fallback drawable. Icon.Package and Icon.Resource stay unset when the
		// picker supplied no icon resource.
		if (icon == null) {
			icon = context.getResources().getDrawable(R.drawable.folder);
		}

		info.Title = name;
		info.Icon.Type = BaseItem.IconType.Resource;
		if (iconResource != null) {
			info.Icon.Package = iconResource.packageName;
			info.Icon.Resource = iconResource.resourceName;
		}

		info.Uri = data.getData();
		info.LaunchIntent = baseIntent;
		// Falls back to grid display when the live folder does not specify a mode.
		info.DisplayMode = data.getIntExtra(
				LiveFolders.EXTRA_LIVE_FOLDER_DISPLAY_MODE,
				LiveFolders.DISPLAY_MODE_GRID);

		return info;

	}

	/**
	 * Completes the process of adding a GDE Widget
	 * 
	 * @param WidgetName
	 *            public name of the GDE Widget
	 * @param cellInfo
	 *            cell where to add the App Widget
	 * @param insertAtFirst
	 *            Indicates whether it should be inserted on the first position
	 */
	private void completeAddGDEWidget(final String WidgetName,
			DesktopScreen.CellInfo cellInfo, boolean insertAtFirst) {

		Workspace workspace = ((ViewController) getController(Controller.VIEW_CONTROLLER))
				.getDesktop();
		GDEWidgetItem GDEInfo = GDEApplication
				.getInstance().getGDEWidgetManager().getGDEWidget(
						WidgetName);

		// The span comes from the GDE widget's own dimensions.
		int[] spans = new int[] { GDEInfo.Dimensions.SpanX,
				GDEInfo.Dimensions.SpanY };

		int[] xy = mCellCoordinates;
		if (findSlot(cellInfo, xy, spans[0], spans[1])) {

			// The span and position are written into cellInfo before setCellInfo, so the stored
			// item takes the found slot.
			cellInfo.spanX = spans[0];
			cellInfo.spanY = spans[1];
			cellInfo.cellX = xy[0];
			cellInfo.cellY = xy[1];

			GDEInfo.setCellInfo(cellInfo);

			BaseItem insertItem = mItemFacade.insertItem(GDEInfo);
			workspace.addInScreen(insertItem);
		}

	}

	/**
	 * Completes the process of adding an App Widget
	 * 
	 * @param data
	 *            data of the item
	 * @param cellInfo
	 *            cell where to add the App Widget
	 * @param insertAtFirst
	 *            Indicates whether it should be inserted on the first position
	 */
	private void completeAddAppWidget(Intent data, DesktopScreen.CellInfo cellInfo,
			boolean insertAtFirst) {

		final Bundle extras = data.getExtras();
		final int appWidgetId = extras.getInt(
				AppWidgetManager.EXTRA_APPWIDGET_ID, -1);

		AppWidgetProviderInfo appWidgetInfo = GDEApplication.getInstance().getAppWidgetManager().getAppWidgetInfo(appWidgetId);

		Workspace workspace = ((ViewController) getController(Controller.VIEW_CONTROLLER))
				.getDesktop();

		// Unlike the other completeAdd methods, cellInfo.screen is used as given here. The
		// widget's minimum size in that screen's units decides the span.
		DesktopScreen layout = (DesktopScreen) workspace
				.getChildAt(cellInfo.screen);

		// check if cell is available where we want to add this appWidget
		int[] spans = layout.rectToCell(appWidgetInfo.minWidth,
				appWidgetInfo.minHeight);

		int[] xy = mCellCoordinates;
		if (findSlot(cellInfo, xy, spans[0], spans[1])) {

			final AppWidgetItem widgetItem = new AppWidgetItem(
					appWidgetId);

			widgetItem.PackageName = appWidgetInfo.provider.getPackageName();
			widgetItem.Dimensions.SpanX = spans[0];
			widgetItem.Dimensions.SpanY = spans[1];

			cellInfo.spanX = spans[0];
			cellInfo.spanY = spans[1];
			cellInfo.cellX = xy[0];
			cellInfo.cellY = xy[1];

			widgetItem.setCellInfo(cellInfo);

			BaseItem insertItem = mItemFacade.insertItem(widgetItem);
			workspace.addInScreen(insertItem);

		}

	}

	/**
	 * Indication if we accept user-keyboard-input
	 * 
	 * @return if keyboard input is allowed
	 */
	private boolean acceptFilter() {

		final InputMethodManager inputManager = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// A fullscreen input method takes the typing itself, so desktop type-to-search is off
		// then.
		return !inputManager.isFullscreenMode();

	}

	/**
	 * Adds a shortcut to the desktop with the obtained data
	 * 
	 * @param data
	 *            data of the shortcut that needs to be added
	 */
	void addShortcut(Intent data) {

		Resources res = getResources();
		String group_applications = res.getString(R.string.group_applications);
		String shortcutName = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
		// The extra "Applications" entry leads to a second picker over launcher activities, whose
		// result arrives as REQUEST_PICK_APPLICATION. Any other choice is the app's
		// create-shortcut intent, launched so that app can build the shortcut.
		if (group_applications != null
				&& group_applications.equals(shortcutName)) {
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			Intent pickIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
			pickIntent.putExtra(Intent.EXTRA_INTENT, mainIntent);
			startActivityForResult(pickIntent, REQUEST_PICK_APPLICATION);
		} else {
			startActivityForResult(data, REQUEST_CREATE_SHORTCUT);
		}

	}

	/**
	 * Intent that triggers adding of widget.
	 * @param data Data to add the app-widget
	 */

	void addAppWidget(Intent data) {

		// "" marks an app widget. Only a non-empty name means a GDE widget.
		String customWidget = "";

		int appWidgetId = data.getIntExtra(
				AppWidgetManager.EXTRA_APPWIDGET_ID, -1);

		try {
			customWidget = data.getStringExtra(EXTRA_CUSTOM_WIDGET);
		} catch (Exception e) {
			// Do nothing
		}
		if( customWidget == null ) {
			customWidget = "";
		}

		// An empty name, including a missing extra mapped to "" above, means a regular app widget
		// was picked.
		if (!customWidget.equalsIgnoreCase("")) { // Public Name of custom
													// GDE-Widget
			// This is a GDE Widget
			// we don't need to keep a reference in the host
			GDEApplication.getInstance().getAppWidgetHost()
					.deleteAppWidgetId(appWidgetId);
			completeAddGDEWidget(customWidget, mAddItemCellInfo,
					!mDesktopLocked);
		} else {
			AppWidgetProviderInfo appWidget = GDEApplication.getInstance().getAppWidgetManager().getAppWidgetInfo(appWidgetId);

			// A widget with a configure activity comes back through onActivityResult under
			// REQUEST_CREATE_APPWIDGET. Otherwise onActivityResult is called directly with the
			// same data, which still carries EXTRA_APPWIDGET_ID. It only acts while
			// mAddItemCellInfo is non-null.
			if (appWidget.configure != null) {
				// Launch the activity to bind
				// data if appWidget is set up for configuration
				final Intent intent = new Intent(
						AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
				intent.setComponent(appWidget.configure);
				intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
						appWidgetId);

				startActivityForResult(intent, REQUEST_CREATE_APPWIDGET);
			} else {
				// Otherwise, finish adding the widget right now
				onActivityResult(REQUEST_CREATE_APPWIDGET,
						Activity.RESULT_OK, data);
			}
		}
	}

}
