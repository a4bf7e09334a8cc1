/*
 * Describes an application shortcut by package and activity name, and persists them with the
 * launch intent stored as a URI string. createDefaultView builds a clickable shortcut view for the
 * current desktop screen. getIcon serves icons from the IconHandler cache keyed by getIdentifier;
 * on a miss it caches a placeholder drawable and starts IconLoaderTask, which later writes the
 * real bitmap into that same cached drawable. The identifier is fixed on first use, so PackageName
 * and ActivityName should be set before the first call.
 */
package com.valberen.gde.data.types;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.valberen.gde.GDE;
import com.valberen.gde.GDEApplication;
import com.valberen.gde.R;
import com.valberen.gde.controllers.Controller;
import com.valberen.gde.controllers.ViewController;
import com.valberen.gde.generic.BackgroundTask;
import com.valberen.gde.gui.elements.ApplicationShortcut;
import com.valberen.gde.gui.graphics.ThumbnailDrawable;
import com.valberen.gde.gui.views.desktop.Workspace;
import com.valberen.gde.resources.IconHandler;

import java.io.InputStream;

public class ApplicationItem extends BaseItem { 
	
	public String PackageName = "";
	public String ActivityName = "";
	public String Identifier = "";
	public Intent LaunchIntent;
	/**
	 * Blank square bitmap shared by every placeholder drawable, created lazily by getIcon; the
	 * loader also returns it when the item has no bitmap of its own.
	 */
	public static Bitmap DEFAULTICON;
	
	public ApplicationItem() { 
		super();
		this.Type=ItemType.ApplicationItem;
		LaunchIntent = new Intent();
	}
	
	public String getIdentifier() {
		
		// Computed once and then kept, so later name changes do not alter it. For package a.b and
		// activity a.b.Main the identifier is a_b_a_b_main, and with both names empty and Id 7 it
		// is ApplicationItem7.
		if (Identifier.length()==0) {
			if (PackageName.length()==0 && ActivityName.length()==0) Identifier = "ApplicationItem"+Id;
			else Identifier = (PackageName +"_"+ ActivityName).replace(".","_").toLowerCase();
		}
		return Identifier;
		
	}
 
	@Override
	public View createDefaultView() { 
		
		GDE controller = GDE.getActiveInstance();
		ViewController viewController = (ViewController)controller.getController(Controller.VIEW_CONTROLLER);		
		Workspace desktop = viewController.getDesktop();
		// Inflated with the current screen as parent only for layout parameters, without attaching
		// to it; the tag carries this item to the controller's click and long-click handlers.
		ApplicationShortcut app = (ApplicationShortcut) controller.getLayoutInflater().inflate(R.layout.application, (ViewGroup)desktop.getChildAt(desktop.getCurrentScreen()), false);
		app.setTag(this);
		app.setOnClickListener(controller);
		app.setOnLongClickListener(controller);
		return app;  
	}
	
	@Override
	public void toContentValues(ContentValues cv) {
		super.toContentValues(cv);
		cv.put("intent", LaunchIntent.toURI());
		cv.put("packageName", PackageName);
		cv.put("activityName", ActivityName);
	}
	
	@Override
	public void fromCursor(Cursor c) { 
		super.fromCursor(c);
		// An unparsable intent string or a missing column is swallowed, which keeps the current
		// LaunchIntent, an empty Intent after construction.
		try { LaunchIntent = Intent.getIntent(c.getString(c.getColumnIndexOrThrow("intent"))); } catch (Exception ex) {}
		PackageName = c.getString(c.getColumnIndexOrThrow("packageName"));
		ActivityName = c.getString(c.getColumnIndexOrThrow("activityName"));
	}
	 

	public void setLaunchIntent() {
		// The intent is only rebuilt when both names are set; otherwise LaunchIntent is left as it
		// was. FLAG_ACTIVITY_NEW_TASK lets the launch happen from outside an activity context.
		if (PackageName.length()>0 && ActivityName.length()>0) {
			ComponentName c = new ComponentName(PackageName, ActivityName);
			LaunchIntent = new Intent(android.content.Intent.ACTION_MAIN);
			LaunchIntent.addCategory(android.content.Intent.CATEGORY_LAUNCHER);
			LaunchIntent.setComponent(c);
			LaunchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		}
	}
	
	/**
	 * Loads the item's real icon off the UI thread and swaps it into the placeholder drawable that
	 * getIcon cached under the same identifier.
	 */
	public class IconLoaderTask extends BackgroundTask<Void, Void, Bitmap> {		
		  
		  
        private ApplicationItem mApplication; 
                 
        public IconLoaderTask(ApplicationItem Application) { 
            mApplication = Application; 
        }
      	
        @Override 
        protected Bitmap doInBackground(Void... params) { 
        	// The lowest background priority, so icon decoding does not compete
        	// with the UI.
        	android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
            final PackageManager pm = GDEApplication.getInstance().getPackageManager();             
        	try {
         
        		// The type test reads the enclosing item's Icon, and getIcon passes that same item
        		// as mApplication. A Default icon is the activity's own icon resource, read
        		// through the package manager.
        		if(Icon.Type == IconType.Default) {
	        		int tries = 0;
	        		ComponentName c = new ComponentName(mApplication.PackageName, mApplication.ActivityName);
	        		
	        		if(tries == 0)  {
	        			int IconRes = pm.getActivityInfo(c, 0).getIconResource(); 
	        			Resources res = pm.getResourcesForActivity(c);
	        			
	        			try (InputStream in = res.openRawResource(IconRes)) { return BitmapFactory.decodeStream(in); }
	        		}
	        	}
				
				// A Resource icon is looked up by its full resource name inside Icon.Package.
				if( Icon.Type == IconType.Resource ) {
					Resources res = GDEApplication.getInstance().getPackageManager().getResourcesForApplication(mApplication.Icon.Package);
					int IconRes = res.getIdentifier(mApplication.Icon.Resource, null, null);
					try (InputStream in = res.openRawResource(IconRes)) { return BitmapFactory.decodeStream(in); }
	 
				}
			
        		}
        		catch (Exception e) {}
        	
    		
        	// Any failure in either branch falls through to here. With no drawable on the item,
        	// the blank default is returned; otherwise the result is null, which onPostExecute
        	// ignores.
        	if (Icon.Bitmap == null) return DEFAULTICON;
				
        			
        	return null;
        } 
         
        @Override 
        protected void onPostExecute(Bitmap result) { 
            super.onPostExecute(result); 
             
            // A null result leaves the placeholder in place. Otherwise the drawable is looked up
            // again by identifier, given the new bitmap, and invalidateSelf makes the views
            // showing it redraw.
            if(result != null) {           	 
            	
                 try { 
                	 ThumbnailDrawable drawable = IconHandler.getIcon(mApplication.getIdentifier());
                	 if (drawable!=null) {
                		 drawable.setBitmap(result);
                		 drawable.invalidateSelf();
                	 }
                 } 
                 catch (Exception e) {} 
            }             
        } 
	} 
	
	public Drawable getIcon() {
		
		Drawable icon = null;		
		
		// An item with its own bitmap icon returns that directly; an item whose type is Bitmap but
		// which has no drawable gets null.
		if (this.Icon.Bitmap != null || this.Icon.Type == IconType.Bitmap) icon = this.Icon.Bitmap;
		else {
			icon = IconHandler.getIcon(getIdentifier());
			
			// New Icon
			if (icon==null) {
				
				// The placeholder is cached before the task starts, so that onPostExecute finds it
				// by the same identifier. While it stays cached, later calls return it instead of
				// starting another load.
				if (DEFAULTICON==null) DEFAULTICON = Bitmap.createBitmap(IconHandler.THUMBNAIL_SIZE, IconHandler.THUMBNAIL_SIZE, Bitmap.Config.ARGB_8888);
				 
    			icon = new ThumbnailDrawable(DEFAULTICON, this.getIdentifier());
    			IconHandler.putIcon((ThumbnailDrawable)icon); 
    			new IconLoaderTask(this).execute();
			} 
		}
			
		return icon;
	}
	
}
