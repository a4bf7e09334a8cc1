/*
 * Common base for folder items. It adds an Opened flag, which its column mapping does not persist.
 */
package com.valberen.gde.data.types;

import android.content.ContentValues;
import android.database.Cursor;

public class FolderItem extends BaseItem {
	
	public Boolean Opened = false;
	
	public FolderItem() {
		super(); 
	} 

	@Override
	public void toContentValues(ContentValues cv) {
		super.toContentValues(cv); 
	} 

	@Override
	public void fromCursor(Cursor c) { 
		super.fromCursor(c); 
	}  
}
