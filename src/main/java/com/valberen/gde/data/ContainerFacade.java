package com.valberen.gde.data;

import android.os.Process;
import android.util.Log;

import com.valberen.gde.GDE;
import com.valberen.gde.GDEApplication;
import com.valberen.gde.data.adapters.ApplicationAdapter;
import com.valberen.gde.data.types.ApplicationItem;
import com.valberen.gde.data.types.BaseItem;
import com.valberen.gde.data.types.BaseItem.ContainerType;
import com.valberen.gde.resources.ItemHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Loads the items of one container and subcontainer into a cache on a background thread and feeds
 * them to a grid adapter.
 */
public class ContainerFacade {
	private GDE mGDE;
	ContainerLoader mContainerLoader;
	/**
	 * Starts as an unstarted placeholder so join in stopContainerLoader never sees null.
	 */
	Thread mContainerLoaderThread = new Thread();

    // menu adapter for the grid cells
    private ApplicationAdapter mApplicationAdapter;
    private ContainerType mContainer;
    private int mSubContainer;

    private final ArrayList<ApplicationItem> mApplicationsCache = new ArrayList<ApplicationItem>();

    static final int ADAPTER_NOTIFICATION_RATE = 16;

    private static final long NOT_RESPONDING_TIMEOUT = 5000;
    
    /**
     * Static, so it is shared by every facade and reflects whichever loader ran last.
     */
    private static boolean mLoaded = false;
    
	public ContainerFacade(GDE GDEInstance) {
		mGDE = GDEInstance;
	}
    
    public void clearApplicationsCache() {
		mApplicationsCache.clear();
    }
    
    public ApplicationAdapter getApplicationAdapter() {
    	return mApplicationAdapter;
    }
    
    public synchronized void loadApplications (ContainerType Container, int SubContainer) {
    	mContainer = Container;
    	mSubContainer = SubContainer;
    	// A fresh adapter wraps the shared cache list; the loader's items go into that same list, so
    	// the adapter sees them.
    	mApplicationAdapter = new ApplicationAdapter(mGDE, mApplicationsCache);
    	clearApplicationsCache();
        
        // The old loader is told to stop and waited on for up to five seconds before a new one
        // starts; if it is still busy after that, it no longer hands its items to the cache.
        stopContainerLoader();
        startContainerLoader();
    }
    
    void stopContainerLoader() {
	    if (mContainerLoader != null && mContainerLoaderThread.isAlive()) {
	        mContainerLoader.stop();
	        try {
	        	mContainerLoaderThread.join(NOT_RESPONDING_TIMEOUT);
	        } catch (InterruptedException e) {
	        }
    	}
    }
    
    void startContainerLoader() {
        mContainerLoader = new ContainerLoader();
        mContainerLoaderThread = new Thread(mContainerLoader, "Applications Loader");
        mContainerLoaderThread.start();
    }    
    
    private class ContainerLoader implements Runnable {
    	private volatile boolean mStopped;
    	private ArrayList<BaseItem> mItems;
    	
        void stop() { mStopped = true; }
    	
        public ContainerLoader() {
        	// Copied here, on the UI thread that changes the item map, so the loader never iterates
        	// the live map.
        	mItems = GDEApplication.getInstance().getResourceHandler("ItemHandler").getData(ItemHandler.DATASOURCE_ITEMS).Get();
        }
        
        public void run() {
        	mLoaded = false;
	        
	        Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
	        
	        // A stop requested before the thread gets here skips the whole load; once past this
	        // check the loop does not look at the flag again.
	        if (!mStopped) {
		        // Taken once so the notification goes to the adapter in place when this run began.
		        final ApplicationAdapter adapter = mApplicationAdapter;

		        final ArrayList<ApplicationItem> items = new ArrayList<ApplicationItem>();
	
		        Iterator<BaseItem> itemIterator = mItems.iterator();
		        while (itemIterator.hasNext()) {
		        	try {
			        	// Items that are not ApplicationItem fail the cast and are logged and
			        	// skipped rather than ending the load.
			        	ApplicationItem appItem = (ApplicationItem) itemIterator.next();
						if (appItem.Container == mContainer && appItem.SubContainer == mSubContainer) items.add(appItem);
		        	} catch (Exception ex) {
		        		Log.d("GDE", "Error trying to load item: " + ex.getMessage());
		        	}
		        }

		        Collections.sort(items, ItemHandler.SORTINDEX_ORDER);
	            // The cache is filled and the adapter notified on the UI thread, where the grid reads
	            // the cache; a loader stopped meanwhile hands nothing over.
	            GDE.getActiveInstance().runOnUiThread(new Runnable() {
	            	public void run() {
	            		if (mStopped) return;
	            		mApplicationsCache.clear();
	            		mApplicationsCache.addAll(items);
	            		adapter.notifyDataSetChanged();
	            	}
	            });
	            
                mLoaded = true;
	        } else {
		        mLoaded = false;	        	
	        }
        }
        
    };

}
