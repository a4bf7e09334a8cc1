/*
 * Shows the appearance menu. Four buttons open other screens: the system wallpaper picker through
 * a chooser, DialogThemes, DialogIconPacks or DialogAnimations. Close finishes this activity.
 * onCreate only wires the buttons; no settings are read or written here.
 */
package com.valberen.gde.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.valberen.gde.R;

public class DialogAppearance extends Activity  {

	
	
	public static final String EXTRA_GDEITEM = "extra_gdeitem";	
	
	private Button btnClose;

	private Button btnWallpaper;
	
	private Button btnTheme;

	private Button btnIcons;
	
	private Button btnAnimations;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_appearance);
		
		btnClose = (Button) findViewById(R.id.btnClose);
		btnClose.setOnClickListener( new OnClickListener() {

			public void onClick(View v) {			
				finish();
				
			}
		});
		
		btnWallpaper = (Button) findViewById(R.id.btnWallpaper);
		// Each button's icon is placed above its text; the null arguments leave the left, right
		// and bottom sides without a drawable.
		Drawable wallpapersIco = getResources().getDrawable(R.drawable.icon_wallpapers);
		btnWallpaper.setCompoundDrawablesWithIntrinsicBounds(null, wallpapersIco, null, null);
		btnWallpaper.setOnClickListener( new OnClickListener() {
			
			public void onClick(View v) {		
				
				// ACTION_SET_WALLPAPER is wrapped in a chooser titled from
				// R.string.chooser_wallpaper, so the user picks which installed app sets the
				// wallpaper.
				final Intent pickWallpaper = new Intent(Intent.ACTION_SET_WALLPAPER);
				startActivity(Intent.createChooser(pickWallpaper, getApplicationContext().getString(R.string.chooser_wallpaper)));
				
			}
		});
		
		btnTheme = (Button) findViewById(R.id.btnTheme);
		Drawable themesIco = getResources().getDrawable(R.drawable.icon_appearance);
		btnTheme.setCompoundDrawablesWithIntrinsicBounds(null, themesIco, null, null);
		btnTheme.setOnClickListener( new OnClickListener() {
			
			public void onClick(View v) {			
				
				// Start the themes dialog
				Intent intentThemes = new Intent(getApplicationContext(), DialogThemes.class);
	        	// Started without finishing this menu, so pressing back from the themes screen
	        	// returns here.
	        	startActivity(intentThemes);		
				
			}
		});	
		
		btnIcons = (Button) findViewById(R.id.btnIcons);
		Drawable iconsIco = getResources().getDrawable(R.drawable.icon_iconpacks);
		btnIcons.setCompoundDrawablesWithIntrinsicBounds(null, iconsIco, null, null);
		btnIcons.setOnClickListener( new OnClickListener() {
			
			public void onClick(View v) {			
				
				// Start the icon packs dialog
				Intent intentIconPacks = new Intent(getApplicationContext(), DialogIconPacks.class);
	        	// Like the Theme button, this leaves the menu in place below the icon packs
	        	// screen.
	        	startActivity(intentIconPacks);		
				
			}
		});		
		
		btnAnimations = (Button) findViewById(R.id.btnAnimations);
		// Reuses the icon_appearance drawable that the Theme button also shows.
		Drawable animationsIco = getResources().getDrawable(R.drawable.icon_appearance);
		btnAnimations.setCompoundDrawablesWithIntrinsicBounds(null, animationsIco, null, null);
		btnAnimations.setOnClickListener( new OnClickListener() {
			
			public void onClick(View v) {			
				
				// Start the animations dialog
				Intent intentAnimations = new Intent(getApplicationContext(), DialogAnimations.class);
	        	// The animations screen has its own Save and Close buttons; either one returns
	        	// here.
	        	startActivity(intentAnimations);		
				
			}
		});		
				
	}   
}
