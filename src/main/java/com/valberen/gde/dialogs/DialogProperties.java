/*
 * Edits the launcher item that GDEApplication holds as the context item. The title field appears
 * for application and folder items. The icon controls appear only for application items. A new
 * icon can come from a gallery image through ACTION_GET_CONTENT or from DialogIconPicker, and
 * either way it ends up as a ThumbnailDrawable in mIcon and in the preview. The item itself is
 * changed only on Save, which copies the title and any new icon into it and posts saveRunnable.
 * That runnable updates the item in ItemHandler's items data source, notifies the handler's
 * listeners and closes the dialog.
 */
package com.valberen.gde.dialogs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valberen.gde.GDEApplication;
import com.valberen.gde.R;
import com.valberen.gde.data.types.ApplicationItem;
import com.valberen.gde.data.types.BaseItem;
import com.valberen.gde.data.types.FolderItem;
import com.valberen.gde.gui.graphics.ThumbnailDrawable;
import com.valberen.gde.resources.IconHandler;
import com.valberen.gde.resources.ItemHandler;
import com.valberen.gde.resources.ResourceData;
import com.valberen.gde.resources.ThemeHandler;

/**
 * This dialog edits the title and icon of the current context item.
 *
 */
public class DialogProperties extends Activity {
	
	/**
	 * These request codes tell the two icon sources apart in onActivityResult.
	 */
	static final int REQUEST_GET_ICON = 1;
	static final int REQUEST_GET_ICON_ICONPACK = 2;
	
	public static final String EXTRA_GDEITEM = "extra_gdeitem";
	
	private BaseItem mContextItem;
	
	private ImageView imgPropertiesIcon;
	private Button btnIconPackPicker, btnIconPicker, btnClose, btnSave;
	private LinearLayout groupEditTitle, groupEditIcon;
	private EditText txtTitle;
	/**
	 * New icon picked in this dialog; null means the item's current icon is kept.
	 */
	private ThumbnailDrawable mIcon;
	private ProgressDialog mProgressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContextItem = GDEApplication.getInstance().getContextItem();
		
		setContentView(R.layout.dialog_properties);
		
		Button dialogTitle = (Button) findViewById(R.id.dialogTitle);
		dialogTitle.setBackgroundDrawable(ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Global.Folder.FolderTitle.DrawableNormal, true));
		dialogTitle.setTextColor(ThemeHandler.getColor(ThemeHandler.SELECTED_THEME.Global.Folder.FolderTitle.ColorNormal));
		
		LinearLayout dialogContent = (LinearLayout) findViewById(R.id.dialogContent);
		dialogContent.setBackgroundDrawable(ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Global.Folder.FolderContent.DrawableNormal, false));
		
		groupEditTitle = (LinearLayout) findViewById(R.id.groupEditTitle);
		
		// txtTitle is looked up only in this branch, so the save handler repeats the same type
		// test before reading it.
		if (mContextItem instanceof ApplicationItem || mContextItem instanceof FolderItem) {
			
			txtTitle = (EditText) findViewById(R.id.txtTitle);
			
			txtTitle.setText(mContextItem.Title);
			
		} else {
			
			groupEditTitle.setVisibility(View.GONE);
			
		}
		
		groupEditIcon = (LinearLayout) findViewById(R.id.groupEditIcon);
		
		// imgPropertiesIcon is looked up only for application items; the icon results handled in
		// onActivityResult can only come from the buttons created in this branch.
		if (mContextItem instanceof ApplicationItem) {
			
			imgPropertiesIcon = (ImageView) findViewById(R.id.imgPropertiesIcon);
			imgPropertiesIcon.setImageDrawable(mContextItem.getIcon());
			
			
			btnIconPackPicker = (Button) findViewById(R.id.btnIconPackPicker);
			
			btnIconPackPicker.setOnClickListener(new View.OnClickListener() {
				@Override
			    public void onClick(View v) {
		        	Intent intentIconPicker = new Intent(getApplicationContext(), DialogIconPicker.class);
					startActivityForResult(intentIconPicker,REQUEST_GET_ICON_ICONPACK);
			    }
			});
			
			btnIconPicker = (Button) findViewById(R.id.btnIconPicker);
			
			btnIconPicker.setOnClickListener(new View.OnClickListener() {
				@Override
			    public void onClick(View v) {
		            // Any app that can return an image may answer, and the result comes back as a
		            // content Uri.
		            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					startActivityForResult(intent ,REQUEST_GET_ICON);
			    }
			});
			
		} else {
			
			groupEditIcon.setVisibility(View.GONE);
			
		}

		btnClose = (Button) findViewById(R.id.btnClose);
		
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
		    public void onClick(View v) {
				finish();
		    }
		});

		btnSave = (Button) findViewById(R.id.btnSave);
		
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
		    public void onClick(View v) {
				// Indeterminate dialog that saveRunnable dismisses once the item has been updated.
				mProgressDialog = ProgressDialog.show(DialogProperties.this, "Please wait...","Saving properties...", true);
	
				// Save title
				if (mContextItem instanceof ApplicationItem || mContextItem instanceof FolderItem) { 
					mContextItem.Title = txtTitle.getText().toString();
				}
				// Save icon
				if (mContextItem instanceof ApplicationItem && mIcon != null) { 
					// Marks the icon as a bitmap and stores the new thumbnail. When no new icon
					// was picked, the item's icon fields are not touched.
					mContextItem.Icon.Type = BaseItem.IconType.Bitmap;
					mContextItem.Icon.Bitmap = mIcon;
				}
				
				save();
				
		    }
		});
		
	}
	
	

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    switch (requestCode) {
	        case REQUEST_GET_ICON:
	            if (resultCode == RESULT_OK) {
	                // Any failure along the way, such as a missing Uri, a null cursor or an
	                // undecodable file, lands in the empty catch and leaves mIcon and the preview
	                // as they were.
	                try {
	                    final Uri imageUri = data.getData();
	                    
	                    // Find path to file
	                    String[] filePathColumn = { MediaStore.Images.Media.DATA };
	                    // Asks the content provider for the file path in the MediaStore DATA
	                    // column; the image is then decoded straight from that path.
	                    Cursor cursor = getContentResolver().query(imageUri, filePathColumn, null, null, null);
	                    String filePath;
	                    try {
	                    	cursor.moveToFirst();
	                    	int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	                    	filePath = cursor.getString(columnIndex);
	                    } finally {
	                    	// Closing in finally releases the cursor even when reading the column
	                    	// throws.
	                    	cursor.close();
	                    }
	            		
	            		  // First decode with inJustDecodeBounds=true to check dimensions
	            		BitmapFactory.Options options = new BitmapFactory.Options();
	                    options.inJustDecodeBounds = true;
	                    // This first pass only reads the image size into options, without
	                    // allocating any pixels.
	                    BitmapFactory.decodeFile(filePath, options);

	                    // Resize the pic
	                    if (options.outHeight <= IconHandler.THUMBNAIL_SIZE && options.outWidth > IconHandler.THUMBNAIL_SIZE);
	                    // The sample size is the longer side divided by THUMBNAIL_SIZE, using
	                    // integer division. With a THUMBNAIL_SIZE of 96, a 1920x1080 image gives
	                    // 1920 / 96 = 20, which BitmapFactory rounds down to 16. An image smaller
	                    // than the thumbnail size gives 0 and decodes at full size.
	                    options.inSampleSize = options.outHeight > options.outWidth ? options.outHeight / IconHandler.THUMBNAIL_SIZE : options.outWidth  / IconHandler.THUMBNAIL_SIZE;

	                    options.inJustDecodeBounds = false;
	                    
	                    // The second pass decodes the actual pixels at the reduced size.
	                    Bitmap immagex = BitmapFactory.decodeFile(filePath, options);
	     
	                    mIcon = new ThumbnailDrawable(immagex, "customIcon");

	                    imgPropertiesIcon.setImageDrawable(mIcon);
	                
	               } catch (Exception e) {
	                }
	            }
	            break;
	        case REQUEST_GET_ICON_ICONPACK:
	            if (resultCode == RESULT_OK) {
	                
	            	// Parse icon pack data
	            	String Package = data.getExtras().getString("package");
	        		// getInt yields 0 when the icon extra is absent.
	        		Integer Icon = data.getExtras().getInt("icon");
	        		
	        		if (Package != null) {
	        			
	        			PackageManager pm = getPackageManager();
						try {
				        	// The id belongs to the pack's package, so it is resolved through that
				        	// package's Resources and not this app's.
				        	Resources packResources = pm.getResourcesForApplication(Package);
				        	Drawable IconDrawable = packResources.getDrawable(Icon);
				        	
				        	// Only bitmap drawables are accepted; any other drawable type leaves
				        	// the current icon unchanged.
				        	if (IconDrawable instanceof BitmapDrawable) {
				        		Bitmap backgroundImage = ((BitmapDrawable) IconDrawable).getBitmap();
					        	mIcon = new ThumbnailDrawable(backgroundImage,"IconPackThumbnail");
					        	imgPropertiesIcon.setImageDrawable(mIcon);
				        	} 

				        } catch (Exception e) {
				        }
	        		}

	            }
	            break;
	    }
	}

	
	/**
	 * Save the item properties
	 */
	public void save() {
		Handler handler = new Handler();
		handler.postDelayed(new saveRunnable(), 500);
	}
	
	public class saveRunnable implements Runnable {
		public void run() {
			// Fetches the items data source from the ItemHandler resource handler.
			ResourceData resourceData = GDEApplication.getInstance().getResourceHandler("ItemHandler").getData(ItemHandler.DATASOURCE_ITEMS);
			
			// Writes the edited item object back, and listeners are notified only after this
			// update.
			resourceData.Update(mContextItem,false);
			
			GDEApplication.getInstance().getResourceHandler("ItemHandler").notifyListeners();
			
			// Finishing here closes the dialog once the item has been stored.
			finish();
			
			mProgressDialog.dismiss();
			
		}
	}
	

}
