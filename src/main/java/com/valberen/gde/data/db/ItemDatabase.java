/*
 * Stores launcher items in one SQLite table and turns rows back into typed items. Each write
 * method opens the writable database, runs its statements and closes it again; exceptions are
 * logged and reported through the return value instead of being thrown. insertItem rereads the new
 * row through getItem, so the caller gets an item built from the stored values. Rows become
 * subclasses according to their itemType text, and removing a folder or GDE widget also deletes
 * rows whose subcontainer holds its id. DatabaseHelper creates the table with four starting items
 * and adds the sortOrder column to older databases.
 */
package com.valberen.gde.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.valberen.gde.GDE;
import com.valberen.gde.GDEApplication;
import com.valberen.gde.data.types.AppWidgetItem;
import com.valberen.gde.data.types.ApplicationItem;
import com.valberen.gde.data.types.BaseItem;
import com.valberen.gde.data.types.BaseItem.ContainerType;
import com.valberen.gde.data.types.BaseItem.IconType;
import com.valberen.gde.data.types.BaseItem.ItemType;
import com.valberen.gde.data.types.FolderItem;
import com.valberen.gde.data.types.GDEWidgetItem;
import com.valberen.gde.data.types.GDEWidgets.AnalogClockWidget;
import com.valberen.gde.data.types.GDEWidgets.SearchWidget;
import com.valberen.gde.data.types.LiveFolderItem;
import com.valberen.gde.data.types.UserFolderItem;

import java.util.ArrayList;

public class ItemDatabase {
    private static final String DATABASENAME = "GDEItems.db";
    private static final String TABLENAME = "Items";
    /**
     * Lists every column created in onCreate, so both queries return whole rows to the fromCursor
     * methods.
     */
    private static final String[] TABLECOLUMNS = new String[] {"_id","title","titleCustom","intent","packageName","activityName","container","subcontainer","cellX","cellY","spanX","spanY","itemType","icon","iconCustom","iconType","iconPackage","iconResource","uri","displayMode","widgetId","sortOrder"};
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases; version 2 is the
	 * schema that has sortOrder.
	 */
	private static final int DATABASEVERSION = 2;

    public SQLiteOpenHelper mOpenHelper;
    /**
     * Reassigned by each method to a freshly opened handle and closed again before that method
     * returns.
     */
    public SQLiteDatabase mDatabase;
   
    public ItemDatabase() {
    	mOpenHelper = new DatabaseHelper(GDEApplication.getInstance());
	}
	
	/**
	 * Exceptions are swallowed here, which includes mDatabase still being null when no method has
	 * opened it yet.
	 */
	public void Destroy() { 
		try {
			mOpenHelper.close();
			mDatabase.close();
		}
		catch (Exception ex) { }
    }
	
	public BaseItem insertItem(BaseItem Item) {
		int InsertedId;
		BaseItem resultItem = null;
		
		try {
			mDatabase = mOpenHelper.getWritableDatabase();

			ContentValues insertItem = new ContentValues();
			Item.toContentValues(insertItem);
			// insertOrThrow returns the new row id as a long, which is narrowed to int for
			// getItem; "NULL" is passed as the null-column hack.
			InsertedId = (int) mDatabase.insertOrThrow(TABLENAME, "NULL", insertItem);

			// Closed before getItem runs, because getItem opens its own readable handle and closes
			// it again.
			mDatabase.close();

			// If the new row cannot be mapped to a subclass, the caller gets a plain BaseItem
			// rather than null.
			resultItem = getItem(InsertedId);
		} catch(Exception ex) {
			Log.d("GDE", "Error trying to insert item: " + ex.getMessage());
		}
		
		return resultItem;
	}

	public boolean updateItem(BaseItem Item) {
		try {
			mDatabase = mOpenHelper.getWritableDatabase();
			
			ContentValues updateItem = new ContentValues();
			Item.toContentValues(updateItem);
			// The row is chosen by Item.Id; the update count is not checked, so an id that matches
			// no row still returns true.
			mDatabase.update(TABLENAME, updateItem, "_id=" + Item.Id, null);
			
			mDatabase.close();

			return true;
		} catch(Exception ex) {
			Log.d("GDE","Error while updating item: " + ex.getMessage());
			return false;
		}
	}

	public boolean removeItem(BaseItem Item) {
		try {			
			mDatabase = mOpenHelper.getWritableDatabase();

			// Delete Item
			mDatabase.delete(TABLENAME, "_id=" + Item.Id, null);
			
			// Delete SubItems (if this is a folder)
			if (Item instanceof FolderItem) {
				// Folder children are rows whose container is the string form of
				// ContainerType.Folder and whose subcontainer is this folder's id; deleting folder
				// 7 removes rows with subcontainer=7 in that container.
				int subfolderitems = mDatabase.delete(TABLENAME, "container='" + ContainerType.Folder.toString() + "' AND subcontainer=" + Item.Id, null);
				Log.d("ItemDatabase", "Removing folder subitems: " + subfolderitems);
			}

			// Delete SubItems (if this is a gdewidget)
			if (Item instanceof GDEWidgetItem) {
				// GDE widget children are matched the same way, using the Widget container and
				// this widget's id.
				int widgetitems = mDatabase.delete(TABLENAME, "container='" + ContainerType.Widget.toString() + "' AND subcontainer=" + Item.Id, null);
				Log.d("ItemDatabase", "Removing widget subitems: " + widgetitems);
			}

			mDatabase.close();

			return true;
		} catch(Exception ex) {
			Log.d("GDE","Error while deleting item: " + ex.getMessage());
			return false;
		}
	}
	
	public int removeItem(String Package) {
		int removed = 0;
		
		try {
			Log.d("ItemDB", "Trying to remove all reference to package " + Package);
			mDatabase = mOpenHelper.getWritableDatabase();

			// Package is bound as an argument, so every row with exactly that package name is
			// deleted, whatever its type or container.
			removed =  mDatabase.delete(TABLENAME, "packageName=?", new String[] {Package});

			mDatabase.close();
		} catch(Exception ex) {
			Log.d("GDE","Error while deleting item: " + ex.getMessage());
		}
		return removed;
	}
	
    /**
     * Returns a plain BaseItem, never null, when no row has this id, when the itemType text names
     * no ItemType constant, or when fromCursor throws. An exception from query itself reaches the
     * caller.
     */
    private synchronized BaseItem getItem(int Id) {
        Cursor itemCursor;
        BaseItem ResultItem = new BaseItem();
        
    	mDatabase = mOpenHelper.getReadableDatabase();
		itemCursor = mDatabase.query(false, TABLENAME, TABLECOLUMNS, "_id=" + Id, null, null, null, null, null);
		
		try {
	        itemCursor.moveToFirst();

	        if(itemCursor.getCount() != 0) { 
				try {
			        // valueOf throws on unknown or null text, and the inner catch below turns that
			        // into the plain BaseItem result.
			        ItemType itemType = ItemType.valueOf(itemCursor.getString(itemCursor.getColumnIndexOrThrow("itemType")));

					switch (itemType) {
						case ApplicationItem:
				        	ApplicationItem applicationItem = new ApplicationItem();
							applicationItem.fromCursor(itemCursor);
							ResultItem = applicationItem;
				            break;
				        case UserFolderItem:
				        	UserFolderItem userfolderItem = new UserFolderItem();
				        	userfolderItem.fromCursor(itemCursor);
				        	ResultItem = userfolderItem;
				            break;
				        case LiveFolderItem:
				        	LiveFolderItem livefolderItem = new LiveFolderItem();
							livefolderItem.fromCursor(itemCursor);
							ResultItem = livefolderItem;
				            break;
				        case WidgetItem:
				            AppWidgetItem widgetItem = new AppWidgetItem();
				            widgetItem.fromCursor(itemCursor);
				            ResultItem = widgetItem;
				            break;
				        case GDEWidgetItem:
				        	GDEWidgetItem GDEwidgetItem = new GDEWidgetItem();
				        	GDEwidgetItem.fromCursor(itemCursor);
				        	ResultItem = GDEwidgetItem;
				            break;
				    }
				} catch(Exception ex) {
					Log.d("GDE","Error trying to load item: " + ex.getMessage());
				}	        	
	        }
		} catch(Exception ex) {
			Log.d("GDE","Error while loading ItemData: " + ex.getMessage());
		}

		// The cursor and the database are closed outside the try blocks, so both are released even
		// when mapping failed.
		itemCursor.close();
		mDatabase.close();
			
		return ResultItem;
	}
    
    /**
     * Unlike getItem, a row that cannot be mapped is skipped instead of ending the load. The
     * result holds one entry per mappable row, in the order the cursor returns them, and an empty
     * table gives an empty list.
     */
    public synchronized ArrayList<BaseItem> getItems() {
    	ArrayList<BaseItem> Items = new ArrayList<BaseItem>(); 
        Cursor itemCursor;

    	mDatabase = mOpenHelper.getReadableDatabase();
		itemCursor = mDatabase.query(false, TABLENAME, TABLECOLUMNS, null, null, null, null, null, null);
		
		try {
	        itemCursor.moveToFirst();

	        // The getCount check stops the loop at once on an empty table, where isAfterLast alone
	        // may not be true.
	        while(!itemCursor.isAfterLast() && itemCursor.getCount() != 0) {
				try {
			        ItemType itemType = ItemType.valueOf(itemCursor.getString(itemCursor.getColumnIndexOrThrow("itemType")));

					switch (itemType) {
						case ApplicationItem:
				        	ApplicationItem applicationItem = new ApplicationItem();
							applicationItem.fromCursor(itemCursor);
				            Items.add(applicationItem);
				            break;
				        case UserFolderItem:
				        	UserFolderItem userfolderItem = new UserFolderItem();
				        	userfolderItem.fromCursor(itemCursor);
				            Items.add(userfolderItem);
				            break;
				        case LiveFolderItem:
				        	LiveFolderItem livefolderItem = new LiveFolderItem();
				        	livefolderItem.fromCursor(itemCursor);
				            Items.add(livefolderItem);
				            break;
				        case WidgetItem:
				            AppWidgetItem widgetItem = new AppWidgetItem();
				            widgetItem.fromCursor(itemCursor);
				            Items.add(widgetItem);
				            break;
				        case GDEWidgetItem:
				        	GDEWidgetItem GDEwidgetItem = new GDEWidgetItem();
				        	GDEwidgetItem.fromCursor(itemCursor);
				            Items.add(GDEwidgetItem);
				            break;
				    }
				} catch(Exception ex) {
					Log.d("GDE","Error trying to load item: " + ex.getMessage());
				}	        	
				
	            // The cursor advances even after a failed row, so a bad row is skipped rather than
	            // retried forever.
	            itemCursor.moveToNext();
	        }
		} catch(Exception ex) {
			Log.d("GDE","Error while loading ItemData: " + ex.getMessage());
		}

		itemCursor.close();
		mDatabase.close();
			
		return Items;
	}
    
	public static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DATABASENAME, null, DATABASEVERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			try {
				// Runs only for a new database file, and the table is created with sortOrder
				// already present, so new installs never need onUpgrade.
				db.execSQL("CREATE TABLE Items (_id INTEGER PRIMARY KEY,title TEXT,titleCustom TEXT, intent TEXT,packageName TEXT,activityName TEXT,container TEXT,subcontainer INTEGER,cellX INTEGER,cellY INTEGER,spanX INTEGER,spanY INTEGER,itemType TEXT,icon BLOB,iconCustom BLOB,iconType TEXT,iconPackage TEXT,iconResource TEXT,uri TEXT,displayMode INTEGER,widgetId INTEGER,sortOrder INTEGER);");

				// With a fresh table no widget ids are stored, so the app widget host is deleted,
				// but only when an active GDE instance exists.
				if (GDE.getActiveInstance() != null) GDEApplication.getInstance().getAppWidgetHost().deleteHost();
				
				// Initial Search Gadget
				ContentValues searchValues = new ContentValues();
				SearchWidget search = new SearchWidget();
				search.Dimensions.CellX = 0;
				search.Dimensions.CellY = 0;
				search.Container = ContainerType.Desktop;
				// Both starting widgets go to Desktop subcontainer 2: search at cell (0,0) and the
				// clock at (1,1).
				search.SubContainer = 2;
				search.toContentValues(searchValues);
				db.insertOrThrow(TABLENAME, "NULL", searchValues);
				
				// Initial Clock Gadget
				ContentValues clockValues = new ContentValues();
				AnalogClockWidget clock = new AnalogClockWidget();
				clock.Dimensions.CellX = 1;
				clock.Dimensions.CellY = 1;
				clock.Container = ContainerType.Desktop;
				clock.SubContainer = 2;
				clock.toContentValues(clockValues);
				db.insertOrThrow(TABLENAME, "NULL", clockValues);

				ContentValues gmailValues = new ContentValues();
				ApplicationItem gmail = new ApplicationItem();
				// The two toolstrip shortcuts keep the default container subcontainer and the
				// default icon type.
				gmail.Container = ContainerType.Toolstrip;
				gmail.Title = "Gmail";
				gmail.PackageName = "com.google.android.gm";
				gmail.ActivityName = "com.google.android.gm.ConversationListActivityGmail";
				gmail.Icon.Type = IconType.Default;
				gmail.toContentValues(gmailValues);
				db.insertOrThrow(TABLENAME, "NULL", gmailValues);
				
				ContentValues browserValues = new ContentValues();
				ApplicationItem browser = new ApplicationItem();
				browser.Container = ContainerType.Toolstrip;
				browser.Title = "Browser";
				browser.PackageName = "com.android.browser";
				browser.ActivityName = "com.android.browser.BrowserActivity";
				browser.Icon.Type = IconType.Default;
				browser.toContentValues(browserValues);
				db.insertOrThrow(TABLENAME, "NULL", browserValues);
			} catch(Exception ex) {
				// Failures are only logged and onCreate returns normally, so the helper treats the
				// database as created even if some starting rows are missing.
				Log.d("GDE", "Error trying to create database: " + ex.getMessage());
			}
		}

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Version 2 adds the sortOrder column
            if (oldVersion < 2) {
                db.beginTransaction();
                try {
                    // NOT NULL DEFAULT 0 gives every existing row a sortOrder of 0, so rows read
                    // back after the upgrade always have a value.
                    db.execSQL("ALTER TABLE Items ADD COLUMN sortOrder INTEGER NOT NULL DEFAULT 0;");
                    db.setTransactionSuccessful();
                } catch (SQLException e) {
                } finally {
                    // If the ALTER threw, setTransactionSuccessful was never called, so ending the
                    // transaction rolls the change back.
                    db.endTransaction();
                }
            }
        }
    }
}
