/*
 * Lets the user pick a wallpaper shipped by other installed packages and apply it as the system
 * wallpaper. On creation it asks the package manager for activities that handle a custom action,
 * reads each matching package's "wallpapers" string array, and stores one package and
 * resource-name pair per entry in a list shared by the gallery adapter and the selection handlers.
 * The gallery shows "_small" thumbnails. Selecting an item decodes a half-size preview into the
 * large image view. The set button streams the full drawable to setWallpaper and then finishes
 * with RESULT_OK. A flag cleared on each resume lets at most one set attempt run until the next
 * resume.
 */
package com.valberen.gde;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;

import com.valberen.gde.gui.graphics.ThemeDrawable;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class WallpaperChooser extends Activity implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    /**
     * Action that a wallpaper-providing package's activity must handle, together with the default
     * category, for findWallpapers to discover that package.
     */
    public static final String WallpaperIntent = "com.valberen.GDE.WALLPAPERS.1";
    /**
     * Set on the first call to selectWallpaper and cleared only in onResume, never on failure, so
     * after a failed attempt further clicks do nothing until the activity resumes.
     */
    private boolean mIsWallpaperSet;

    private Gallery mGallery;
    private ImageView mImageView;

    /**
     * Gallery positions index straight into this list, so the adapter, the preview and the set
     * action all refer to the same entry by the same int.
     */
    private ArrayList<WallpaperResource> mWallpapers = new ArrayList<WallpaperResource>();

    /**
     * Single drawable reused for every preview; its bitmap is replaced on each selection and
     * recycled just before the wallpaper is set.
     */
    ThemeDrawable selectedWallpaper = new ThemeDrawable();

    Rect padding = new Rect(0,0,0,0);

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Runs before the adapter is attached, so the gallery's first layout already sees every
        // entry.
        findWallpapers();

        setContentView(R.layout.wallpaper_chooser);

        mGallery = (Gallery) findViewById(R.id.gallery);
        mGallery.setAdapter(new ImageAdapter(this));
        mGallery.setOnItemSelectedListener(this);
        // onItemSelected fires only once a fling settles, so items scrolled past are not decoded.
        mGallery.setCallbackDuringFling(false);

        // The drawing cache is disabled on the gallery, each item and the preview, so none of them
        // keeps an extra cached bitmap of large images.
        mGallery.setDrawingCacheEnabled(false);
        mGallery.setWillNotCacheDrawing(true);

        Button b = (Button) findViewById(R.id.set);
        b.setOnClickListener(this);

        mImageView = (ImageView) findViewById(R.id.wallpaper);
        mImageView.setWillNotCacheDrawing(true);
        mImageView.setDrawingCacheEnabled(false);
    }

    private void findWallpapers() {
        // Cleared first so that a repeated call does not append the same entries again.
        mWallpapers.clear();

        Intent launchIntent = new Intent(WallpaperIntent, null);

        launchIntent.addCategory(Intent.CATEGORY_DEFAULT);

        final PackageManager pm = getPackageManager();
        // Packages are not de-duplicated: a package with two matching activities is read twice and
        // its wallpapers appear twice.
        final List<ResolveInfo> WallpaperPackages = pm.queryIntentActivities(launchIntent, 0);

        final int packageCount = WallpaperPackages.size();
        Log.d("GDE",packageCount + " wallpaper package(s) found");
        for(int i=0;i<packageCount;i++) {
            String packageName = WallpaperPackages.get(i).activityInfo.packageName;
            // If a package cannot be found between the query and this lookup, or declares no
            // "wallpapers" array, it is skipped and the others are still read.
            try {
                Resources wallpaperResources = pm.getResourcesForApplication(packageName);

                // getIdentifier returns 0 when the array is absent, and getStringArray(0) then
                // throws Resources.NotFoundException, which the catch below absorbs.
                int arrayID = wallpaperResources.getIdentifier("wallpapers", "array", packageName);
                String[] Wallpapers = wallpaperResources.getStringArray(arrayID);

                int wallpaperCount = Wallpapers.length;
                for(int x=0;x<wallpaperCount;x++) {
                    String wallpaper = Wallpapers[x];
                    WallpaperResource wallpaperResource = new WallpaperResource();
                    wallpaperResource.packageName = packageName;
                    // The name is a base name: an entry "beach" is shown through drawable
                    // "beach_small" and set from drawable "beach".
                    wallpaperResource.resourceName = wallpaper;

                    mWallpapers.add(wallpaperResource);
                    Log.d("GDE","Wallpaper resource added: " + wallpaperResource.toString());
                }
            } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-arms selectWallpaper each time the activity becomes visible again.
        mIsWallpaperSet = false;
    }

    public void onItemSelected(AdapterView parent, View v, int position, long id) {
        final ImageView view = mImageView;
        // The old preview is detached before decoding, so if the decode or setBitmap throws, the
        // view stays empty instead of drawing a stale bitmap.
        view.setImageDrawable(null);

        try {
            // The full drawable is decoded at inSampleSize 2, which uses about a quarter of the
            // pixels of a full decode.
            selectedWallpaper.setBitmap(mWallpapers.get(position).getWallpaper(getPackageManager()), padding,1f);
            view.setImageDrawable(selectedWallpaper);
            // Collection and finalization are requested so memory held by the replaced preview
            // bitmap can be freed before the next decode.
            System.gc();
            System.runFinalization();
            System.gc();
        } catch (Exception e) {
        }

    }

    private void selectWallpaper(int position) {
        if (!mIsWallpaperSet) {
            mIsWallpaperSet = true;

            try {
                // The preview bitmap is recycled first to free memory for setWallpaper; from here
                // on the preview cannot be drawn, which is why failure clears the view.
                if(selectedWallpaper.getBitmap() != null)
                    selectedWallpaper.getBitmap().recycle();
                // try-with-resources closes the raw resource stream once setWallpaper returns or
                // throws.
                try (InputStream stream = mWallpapers.get(position).getWallpaperStream(getPackageManager())) {
                    setWallpaper(stream);
                }
                // Reached only when setWallpaper returned without throwing.
                setResult(RESULT_OK);
                finish();
            } catch (Exception e) {
                Log.d("GDE","selected wallpaper " + e.getMessage());
                // The preview's bitmap may be recycled already, so the view must not draw it.
                mImageView.setImageDrawable(null);
            }
        }
    }

    public void onNothingSelected(AdapterView parent) {
    }

    /**
     * Supplies one thumbnail view per mWallpapers entry; the item and the id are both the position
     * itself.
     */
    private class ImageAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        ImageAdapter(WallpaperChooser context) {
            mLayoutInflater = context.getLayoutInflater();
        }

        public int getCount() {
            return mWallpapers.size();
        }

        public Object getItem(int position) {
            // The position itself is returned, boxed, not the WallpaperResource.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView image;
            if (convertView == null) {
                image = (ImageView) mLayoutInflater.inflate(R.layout.wallpaper_item, parent, false);
            } else {
                image = (ImageView) convertView;
                // A reused view's old thumbnail bitmap is recycled before a new one is set; a
                // drawable that is not a BitmapDrawable throws ClassCastException, which is
                // swallowed.
                try {
                    if(image.getDrawable() != null) {
                        Bitmap bmp = ((BitmapDrawable)image.getDrawable()).getBitmap();
                        bmp.recycle();
                    }
                } catch (Exception e) {
                }
            }
            image.setWillNotCacheDrawing(true);
            image.setDrawingCacheEnabled(false);

            // Null when the package has no "_small" drawable, leaving that item blank.
            image.setImageDrawable(mWallpapers.get(position).getWallpaperPreview(getPackageManager()));

            return image;
        }
    }

    public void onClick(View v) {
        // With nothing selected the position is -1; mWallpapers.get(-1) then throws inside
        // selectWallpaper's try, which logs it and leaves the flag set.
        selectWallpaper(mGallery.getSelectedItemPosition());
    }

    /**
     * Each method fetches the package's Resources by name and resolves the resource id at call
     * time, returning null when the package or the drawable cannot be found.
     */
    public class WallpaperResource {
        public String packageName;
        public String resourceName;

        public String toString(){
            return resourceName + " @ " + packageName;
        }

        public Drawable getWallpaperPreview(PackageManager pm){
            Drawable wallpaperDrawable = null;

            try {
                Resources wallpaperResources = pm.getResourcesForApplication(packageName);

                // getIdentifier returns 0 for an unknown name, which selects the null branch.
                int resID = wallpaperResources.getIdentifier(resourceName + "_small", "drawable", packageName);

                if(resID == 0) {
                    wallpaperDrawable = null;
                } else {
                    // Decoded into a bitmap of its own, since the gallery recycles it on reuse.
                    wallpaperDrawable = new BitmapDrawable(wallpaperResources, BitmapFactory.decodeResource(wallpaperResources, resID));
                }
            } catch(Exception ex) {
                // Ignore
            }

            return wallpaperDrawable;
        }

        public Bitmap getWallpaper(PackageManager pm) {
            Bitmap wallpaperBitmap = null;

            try {
                Resources wallpaperResources = pm.getResourcesForApplication(packageName);

                int resID = wallpaperResources.getIdentifier(resourceName, "drawable", packageName);

                if(resID == 0) {
                    wallpaperBitmap = null;
                } else {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A sample size of 2 halves each dimension, so a 1024x768 drawable decodes to
                    // 512x384.
                    options.inSampleSize = 2;

                    wallpaperBitmap = BitmapFactory.decodeResource(wallpaperResources, resID, options);
                }
            } catch(Exception ex) {
                // Ignore
            }

            return wallpaperBitmap;
        }

        /**
         * Returns an open stream that the caller must close, or null when the package or drawable
         * is missing.
         */
        public InputStream getWallpaperStream(PackageManager pm) {
            InputStream stream = null;


            try {
                Resources wallpaperResources = pm.getResourcesForApplication(packageName);

                int resID = wallpaperResources.getIdentifier(resourceName, "drawable", packageName);

                if(resID == 0) {
                    stream = null;
                } else {
                    // openRawResource yields the encoded file bytes, so setWallpaper receives the
                    // full-resolution image rather than the sampled preview.
                    stream = wallpaperResources.openRawResource(resID);
                }
            } catch(Exception ex) {
                // Ignore
            }

            return stream;
        }
    }
}
