/*
 * Keeps the launchable activities as ApplicationItem objects in one named data source and fills it
 * with a background task. StartApplicationLoader sets LOADING, empties the list and runs
 * ApplicationLoader, which queries the package manager for MAIN/LAUNCHER activities, builds an
 * item for each, and publishes copies of the partial list while listeners exist. onProgressUpdate
 * and onPostExecute merge each batch by identifier, adding only unseen items, re-sorting by title
 * and notifying listeners. The final callback sets LOADED, which onCreate checks so that it does
 * not load again.
 */
package com.valberen.gde.resources;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.valberen.gde.GDEApplication;
import com.valberen.gde.data.types.ApplicationItem;
import com.valberen.gde.data.types.BaseItem;
import com.valberen.gde.generic.BackgroundTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ApplicationHandler extends ResourceHandler {
public static String DATASOURCE_APPLICATIONS = "Applications";
/**
 * Applied after each merge so the list stays in alphabetical order, ignoring case, whatever order
 * the batches arrive in.
 */
public static final Comparator<ApplicationItem> TITLE_ORDER = new Comparator<ApplicationItem>() {
    public int compare(ApplicationItem e1, ApplicationItem e2) {
        return e1.Title.compareToIgnoreCase(e2.Title);
    }
};
	
	/**
	 * A list-backed data source; Get, Remove and Update compare identifiers while ignoring case.
	 */
	public class ApplicationData extends ResourceData<ApplicationItem> {
		private ArrayList<ApplicationItem> mData;
		
		public ApplicationData(String Name, ResourceHandler Handler) {
			super(Name, Handler);
			mData = new ArrayList<ApplicationItem>();
		}

		@Override
		public ApplicationItem Add(ApplicationItem Item, boolean NotifyListener) {
			mData.add(Item);
			if (NotifyListener)
				notifyListeners();
			return Item;
		}
		
		public boolean AddAll(ArrayList<ApplicationItem> Items, boolean NotifyListener) {
			boolean result = mData.addAll(Items);
			if (NotifyListener)
				notifyListeners();
			return result;
		}

		@Override
		public ArrayList<ApplicationItem> Get() {
			// Returns the live list, so callers see later merges and can change the stored items.
			return mData;
		}

		@Override
		public Object GetReference() {
			return mData;
		}

		@Override
		public ApplicationItem Get(Object Identifier) {
			for (ApplicationItem app : mData){
				if (app.getIdentifier().equalsIgnoreCase((String)Identifier))
					return app;
			}
			return null;
		}

		@Override
		public boolean Remove(ApplicationItem Item, boolean NotifyListener) {
			// Removes every item with a matching identifier, so duplicates all go, and it returns
			// true even when nothing matched.
			Iterator<ApplicationItem> iterator = mData.iterator();
			while (iterator.hasNext()){
				if (iterator.next().getIdentifier().equalsIgnoreCase(Item.getIdentifier()))
					iterator.remove();
			}
			if (NotifyListener)
				notifyListeners();
			return true;
		}

		@Override
		public boolean RemoveAll(boolean NotifyListener) {
			mData.clear();
			if (NotifyListener)
				notifyListeners();
			return true;
		}

		@Override
		public boolean Update(ApplicationItem Item, boolean NotifyListener) {
			// Returns true when some stored item has the same identifier, ignoring case; listeners
			// are notified either way.
			boolean result = false;
			for (ApplicationItem app : mData){
				if (app.getIdentifier().equalsIgnoreCase(Item.getIdentifier())){
					result = true;
				}
			}
			if (NotifyListener)
				notifyListeners();
			return result;
		}
		
		@Override
		public void Sort(Comparator<ApplicationItem> Comparator) {
			// The base Sort runs first, then the backing list is reordered in place.
			super.Sort(Comparator);
			Collections.sort(mData, Comparator);
		}
	}

	private ApplicationLoader mApplicationLoader;
	/**
	 * Registered under DATASOURCE_APPLICATIONS in the constructor, and that name is what the
	 * loader uses to find it.
	 */
	private ApplicationData mApplicationData = new ApplicationData(DATASOURCE_APPLICATIONS, this);
	
	
	public ApplicationHandler(String HandlerName) {
		super(HandlerName);
		this.addData(mApplicationData);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Restarts loading only when the state is not LOADED, which is the value the loader sets on
		// completion.
		if (getState() != LOADED){
			// A loader that is still running is cancelled before a new one starts.
			StopApplicationLoader();
			StartApplicationLoader();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		StopApplicationLoader();
	}
	
	@Override
	public void onReload(boolean notify) {
		super.onReload(notify);
		StopApplicationLoader();
		StartApplicationLoader();
	}
	
	@Override
	public void unregisterActivity() {
		super.unregisterActivity();
		ArrayList<ApplicationItem> apps = mApplicationData.Get();
		for (ApplicationItem app : apps){
			// Clears the Drawable.Callback of each bitmap icon when the activity unregisters; the
			// items themselves stay in the list.
			if (app.Icon != null && app.Icon.Bitmap instanceof BitmapDrawable)
				((BitmapDrawable)app.Icon.Bitmap).setCallback(null);
		}
	}
	
	public void StopApplicationLoader(){
		// Only a task in RUNNING status is cancelled; any other task is left alone.
		if (mApplicationLoader != null && mApplicationLoader.getStatus() == BackgroundTask.Status.RUNNING){
			//Task is still running, cancelling
			mApplicationLoader.cancel(true);
		}
	}
	
	public void StartApplicationLoader(){
		setState(LOADING);
		// The emptying is not announced; listeners are next notified when a batch or the final
		// result is merged.
		getData(DATASOURCE_APPLICATIONS).RemoveAll(false);
		mApplicationLoader = (ApplicationLoader) new ApplicationLoader(this).execute();
	}
	
	
	private class ApplicationLoader extends BackgroundTask<Void, ArrayList<ApplicationItem>, ArrayList<ApplicationItem>>{
		private ResourceHandler mHandler;
		private ResourceData<ApplicationItem> mData;
		/**
		 * With 40 apps and a listener present, partial copies are sent after items 16 and 32, and
		 * all 40 arrive in onPostExecute.
		 */
		private final int NOTIFY_COUNT = 16;
		
		public ApplicationLoader(ResourceHandler Handler){
			mHandler = Handler;
			mData = mHandler.getData(DATASOURCE_APPLICATIONS);
		}
		
		public void updateData(ArrayList<ApplicationItem> update){
			try{
				boolean itemsAdded = false;
				for (ApplicationItem app : update){
					// Each batch carries every item found so far, so skipping known identifiers
					// means a batch of 32 after one of 16 adds only the last 16.
					if (mData.Get(app.getIdentifier()) == null){
						mData.Add(app, false);
						itemsAdded = true;
					}
				}
				// Sorts only when the batch added something.
				if (itemsAdded)
					mData.Sort(TITLE_ORDER);
			}
			catch (Exception e){}
		}
		
		ApplicationItem generateApplicationItemCache(ResolveInfo resolveInfo, PackageManager pm) {
		   ApplicationItem applicationItem = new ApplicationItem();
		   ActivityInfo activity = resolveInfo.activityInfo;

		   applicationItem.Title = resolveInfo.loadLabel(pm).toString();
		   if(applicationItem.Title == null)
			   applicationItem.Title = activity.name;

		   applicationItem.PackageName = activity.packageName;
		   applicationItem.ActivityName = activity.name;
		   // Example: package com.a.b with activity com.a.b.Main gives "com_a_b_com_a_b_main".
		   applicationItem.Identifier = (activity.packageName + "_" +  activity.name).replace(".", "_").toLowerCase();
		   applicationItem.Icon.Type = BaseItem.IconType.Default;
		   applicationItem.getIcon();
		   applicationItem.setLaunchIntent();

		   return applicationItem;
		}

		@Override
		protected void onPostExecute(ArrayList<ApplicationItem> result) {
			super.onPostExecute(result);
			// LOADED marks loading as finished before the final merge.
			mHandler.setState(LOADED);
			updateData(result);
			mHandler.notifyListeners();
		}

		@Override
		protected void onProgressUpdate(ArrayList<ApplicationItem>... values) {
			super.onProgressUpdate(values);
			updateData(values[0]);
			mHandler.notifyListeners();
		}

		@Override
		protected ArrayList<ApplicationItem> doInBackground(Void... params) {
			// Lowers this worker thread's priority for the package scan.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			
			ArrayList<ApplicationItem> applications = new ArrayList<ApplicationItem>();
			
			Intent launchIntent = new Intent(Intent.ACTION_MAIN, null);
	        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	        PackageManager pm = GDEApplication.getInstance().getPackageManager();
			List<ResolveInfo> installedApplications = pm.queryIntentActivities(launchIntent, 0);
			int size = installedApplications.size();
			int ItemsNotify = 0;
			for (int i=0; i < size; i++) {
				try{
					ResolveInfo app = installedApplications.get(i);
					ApplicationItem appItem = generateApplicationItemCache(app, pm);
					applications.add(appItem);
					
					// Publishes only while listeners exist, resets the counter after each publish,
					// and sends a copy so later additions do not change a batch already sent.
					if (++ItemsNotify >= NOTIFY_COUNT && mHandler.getListeners().size() > 0){
						publishProgress(new ArrayList<ApplicationItem>(applications));
						ItemsNotify = 0;
					}
				}
				catch(Exception ex){
					// A failing entry is logged and skipped, and the scan goes on with the next
					// one.
					Log.d(GDEApplication.LOG_TAG, "Error while trying to load application: " + ex.getMessage());
				}
			}
	        
		    return applications;
		}
		
	}
}
