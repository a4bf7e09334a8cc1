/*
 * Describes a live folder by its content Uri, display mode and launch intent, and persists them on
 * top of the base columns. createDefaultView builds a clickable folder shortcut for the current
 * desktop screen. loadIcon runs before the view is inflated, so Icon.Bitmap is already filled. It
 * is taken first from a named resource in another package, and otherwise from the selected theme's
 * live folder icon.
 */
package com.valberen.gde.data.types;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.valberen.gde.GDE;
import com.valberen.gde.GDEApplication;
import com.valberen.gde.R;
import com.valberen.gde.controllers.Controller;
import com.valberen.gde.controllers.ViewController;
import com.valberen.gde.gui.elements.LiveFolderShortcut;
import com.valberen.gde.gui.graphics.ThumbnailDrawable;
import com.valberen.gde.gui.views.desktop.Workspace;
import com.valberen.gde.resources.ThemeHandler;

import java.io.InputStream;

public class LiveFolderItem extends FolderItem {
	
	public Uri Uri;
	public Intent LaunchIntent;
    public Integer DisplayMode;

	public LiveFolderItem() {
		super();
		LaunchIntent = new Intent();
		this.Type=ItemType.LiveFolderItem;
	}
	
	public View createDefaultView() {
		
		GDE controller = GDE.getActiveInstance();
		ViewController viewController = ((ViewController)controller.getController(Controller.VIEW_CONTROLLER));
		Workspace desktop = viewController.getDesktop();
		
		loadIcon();
		
		LiveFolderShortcut folder = (LiveFolderShortcut) controller.getLayoutInflater().inflate(R.layout.livefolder, (ViewGroup)desktop.getChildAt(desktop.getCurrentScreen()), false);
		folder.setTag(this);
		folder.setOnClickListener(controller);
		folder.setOnLongClickListener(controller);
		return folder;
	}
	
	@Override
	public void toContentValues(ContentValues cv) {
		super.toContentValues(cv); 
		// Uri and DisplayMode are written only when they are set, so a folder without them leaves
		// those columns out. A failure while writing one column skips only that column.
		try { if (Uri!=null) cv.put("uri", Uri.toString()); } catch (Exception ex) { } 
		try { if (DisplayMode!=null) cv.put("displayMode", DisplayMode); } catch (Exception ex) { }
		try { if (LaunchIntent.toURI()!=null) cv.put("intent", LaunchIntent.toURI()); } catch (Exception ex) { }
	}

	@Override
	public void fromCursor(Cursor c) {
		super.fromCursor(c);   
		
		String uri = c.getString(c.getColumnIndexOrThrow("intent"));
		// An empty string is skipped; an unparsable string is caught instead.
		if (!"".equals(uri))
			try {
				LaunchIntent = Intent.getIntent(uri);
			} catch (Exception ex) { } 
		DisplayMode = c.getInt(c.getColumnIndexOrThrow("displayMode"));
		// A null uri column, as a folder saved without one leaves, keeps Uri null.
		String folderUri = c.getString(c.getColumnIndexOrThrow("uri"));
		// The field named Uri hides the class name, so parsing uses the full android.net.Uri name.
		if (folderUri != null) Uri = android.net.Uri.parse(folderUri);
	}
	
	public void loadIcon() {
		try {
			
			// A drawable already decoded from the stored blob is kept. Only Resource icons are
			// loaded here, keyed by their resource name.
			if (this.Icon.Bitmap==null) {		

				if( this.Icon.Type == IconType.Resource ) {
					
					Resources res = GDEApplication.getInstance().getPackageManager().getResourcesForApplication(this.Icon.Package);
					int IconRes = res.getIdentifier(this.Icon.Resource, null, null);
					try (InputStream in = res.openRawResource(IconRes)) { this.Icon.Bitmap = new ThumbnailDrawable(BitmapFactory.decodeStream(in), this.Icon.Resource); }					 
				}

			}
		} 
		catch (Exception e) {}
		
		// Any failure above, or any icon type other than Resource, falls back to the theme's live
		// folder icon.
		if (this.Icon.Bitmap==null) {
			this.Icon.Bitmap = ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Icons.Icon_FolderLive.DrawableNormal, true);
		}
		
	}
	
}
