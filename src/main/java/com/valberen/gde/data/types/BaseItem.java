/*
 * Holds the fields shared by every desktop item kind: type, container, grid position and span,
 * title and icon. It maps them to and from database columns, and each subclass calls super in
 * fromCursor and toContentValues before adding its own columns. The icon is stored as a type plus
 * a package and resource name, with image bytes only for Bitmap icons. createDefaultView and
 * getIcon return null here and are overridden by the kinds that show a view or an icon.
 */
package com.valberen.gde.data.types;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.valberen.gde.gui.graphics.DrawableFunctions;
import com.valberen.gde.gui.graphics.ThumbnailDrawable;
import com.valberen.gde.gui.views.desktop.DesktopScreen;

public class BaseItem {
	
	public static enum ItemType {
		ApplicationItem, 
		UserFolderItem, 
		LiveFolderItem, 
		StorageFolderItem, 
		WidgetItem,
		GDEWidgetItem,
	}
	
	public static enum IconType {
		None,
		Default,
		Resource,
		Bitmap,
		BitmapCustom,
	}
	
	public static enum ContainerType {
		None,
		Desktop,
		Menu,
		Folder,
		Widget,
		Toolstrip,
	}
	
	/**
	 * Grid position in cells and size in cells; a new item covers one cell.
	 */
	public static class ItemDimension {
		public int CellX = 0;
		public int CellY = 0;
		public int SpanX = 1;
		public int SpanY = 1;
	}
	
	/**
	 * Non-static, so each ItemIcon is tied to its item. Bitmap holds a Drawable, normally a
	 * ThumbnailDrawable.
	 */
	public class ItemIcon {
		public IconType Type = IconType.None;
		public String Package = "";
		public String Resource = "";
		public Drawable Bitmap = null;
	}
	
	
	public int Id = 0;
	public ItemType Type = ItemType.ApplicationItem;
	public ContainerType Container = ContainerType.Desktop;
	public int SubContainer = 0;
	public Integer SortOrder = 0;
	public String Title = "";
	public ItemIcon Icon = new ItemIcon();
	public ItemDimension Dimensions = new ItemDimension();
	
	public View createDefaultView() {
		return null;
	} 

	public void fromCursor(Cursor c) {
		// The columns are read in order inside one try. An unknown enum name or a missing column
		// logs a message and stops, so every field after it keeps its previous value.
		try {
			// _id is read here but is never written by toContentValues.
			Id = c.getInt(c.getColumnIndexOrThrow("_id"));
			Type = ItemType.valueOf(c.getString(c.getColumnIndexOrThrow("itemType")));
			Title = c.getString(c.getColumnIndexOrThrow("title"));
			Container = ContainerType.valueOf(c.getString(c.getColumnIndexOrThrow("container")));
			SubContainer = c.getInt(c.getColumnIndexOrThrow("subcontainer"));
			SortOrder = c.getInt(c.getColumnIndexOrThrow("sortOrder"));
			Dimensions.CellX = c.getInt(c.getColumnIndexOrThrow("cellX"));
			Dimensions.CellY = c.getInt(c.getColumnIndexOrThrow("cellY"));
			Dimensions.SpanX = c.getInt(c.getColumnIndexOrThrow("spanX"));
			Dimensions.SpanY = c.getInt(c.getColumnIndexOrThrow("spanY"));
			byte[] IconArr = c.getBlob(c.getColumnIndexOrThrow("icon")); 
			
			// The icon columns have their own try, so a missing column keeps the defaults. The
			// type must be read before the blob check below, which decodes only Bitmap icons.
			try {
				Icon.Type = IconType.valueOf(c.getString(c.getColumnIndexOrThrow("iconType"))); 
				Icon.Package = c.getString(c.getColumnIndexOrThrow("iconPackage"));
				Icon.Resource = c.getString(c.getColumnIndexOrThrow("iconResource"));
			}
			catch (Exception ex) {}
			
			try {
				if (IconArr != null && Icon.Type == IconType.Bitmap) {
					Bitmap icon = BitmapFactory.decodeByteArray(IconArr, 0, IconArr.length);
					// An undecodable blob yields null and leaves Icon.Bitmap unset. The drawable
					// is keyed by Item plus the Id, for example Item12.
					if(icon!=null) Icon.Bitmap = new ThumbnailDrawable(icon, "Item"+Id);
				}
			}
			catch (Exception ex) {}
		}
		catch (Exception ex) {
			Log.d("BaseItem", "Error creating baseitem from cursor: " + ex.getMessage());
		}
		
		
	}	
	
	public Drawable getIcon() {
		return null;
	}

	public void toContentValues(ContentValues cv) {
		try {
			cv.put("itemType", Type.toString());
			cv.put("title", Title);  
			cv.put("container", Container.toString());
			cv.put("subcontainer", SubContainer);
			cv.put("sortOrder", SortOrder);
			cv.put("cellX", Dimensions.CellX);
			cv.put("cellY", Dimensions.CellY);
			cv.put("spanX", Dimensions.SpanX);
			cv.put("spanY", Dimensions.SpanY);
		}
		catch (Exception ex) {
			Log.d("BaseItem", "Error converting baseitem to contentvalues: " + ex.getMessage());
		}
		
		// The icon columns are written in a separate try, so a failure here keeps the base columns
		// already put. The blob is written only for a Bitmap icon that has a drawable, and that
		// drawable is cast to ThumbnailDrawable.
		try {
			if(Icon!=null) {
				cv.put("iconType", Icon.Type.toString());
				cv.put("iconPackage", Icon.Package);
				cv.put("iconResource", Icon.Resource);
				
				if(Icon.Type == IconType.Bitmap && Icon.Bitmap!=null) cv.put("icon", DrawableFunctions.DrawableToByteArray(((ThumbnailDrawable)Icon.Bitmap)));
			}
		}
		catch (Exception ex) {			
		}
		
	}

	public void setCellInfo(DesktopScreen.CellInfo cellInfo) {
		Container=ContainerType.Desktop;
		SubContainer=cellInfo.screen;
		Dimensions.CellX = cellInfo.cellX;
		Dimensions.CellY = cellInfo.cellY;
		// A span of 0 keeps the current span, so a cell info without spans leaves a new item at 1
		// by 1.
		if (cellInfo.spanX!=0) Dimensions.SpanX = cellInfo.spanX;
		if (cellInfo.spanY!=0) Dimensions.SpanY = cellInfo.spanY;
	}
	

	
}
