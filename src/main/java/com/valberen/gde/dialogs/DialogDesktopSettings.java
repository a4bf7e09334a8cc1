/*
 * Edits desktop behaviour: four desktop checkboxes, sensor rotation, the number of home screens
 * and which one is the default. Both counts are kept zero-based in homescreens, defaultscreen and
 * the seek bars, and shown one-based in the labels. onProgressChanged keeps the default within the
 * screen count. Save shows a progress dialog and posts saveRunnable. That runnable writes every
 * value to the static settings, persists them, closes the dialog and asks ActivityManager to
 * restart the package.
 */
package com.valberen.gde.dialogs;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valberen.gde.GDEApplication;
import com.valberen.gde.R;
import com.valberen.gde.settings.DesktopSettings;
import com.valberen.gde.settings.GenericSettings;

public class DialogDesktopSettings extends Activity implements
		SeekBar.OnSeekBarChangeListener {

	public static final String EXTRA_GDEITEM = "extra_gdeitem";
	static final int REQUEST_GET_ICON = 1;

	private SeekBar SeekBarDesktopScreens;
	private SeekBar SeekBarDesktopDefault;

	private CheckBox checkboxGhost;
	private CheckBox checkboxAutoScroll;
	private CheckBox checkboxFastFling;
	private CheckBox checkboxLoopScreen;
	private CheckBox checkboxSensorRotation;
	private TextView TextViewDesktopScreens;
	private TextView TextViewDesktopDefault;
	private Button btnClose;
	private Button btnSave;

	private ProgressDialog mProgressDialog = null;

	/**
	 * Pending zero-based values, e.g. homescreens 4 means five screens. They follow the seek bars
	 * and reach DesktopSettings only in saveRunnable, so Close discards them.
	 */
	int homescreens;
	int defaultscreen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_desktop);

		homescreens = DesktopSettings.DESKTOP_SCREENS;
		defaultscreen = DesktopSettings.DESKTOP_DEFAULT;

		checkboxGhost = (CheckBox) findViewById(R.id.CheckBoxDesktopGhost);
		checkboxGhost.setChecked(DesktopSettings.GHOST_ENABLED);

		checkboxAutoScroll = (CheckBox) findViewById(R.id.CheckBoxDesktopAutoScroll);
		checkboxAutoScroll.setChecked(DesktopSettings.AUTOSCROLL_ENABLED);

		checkboxFastFling = (CheckBox) findViewById(R.id.CheckBoxDesktopFastFling);
		checkboxFastFling.setChecked(DesktopSettings.FASTFLING_ENABLED);

		checkboxLoopScreen = (CheckBox) findViewById(R.id.CheckBoxDesktopLoopScreen);
		checkboxLoopScreen.setChecked(DesktopSettings.LOOP_ENABLED);

		checkboxSensorRotation = (CheckBox) findViewById(R.id.CheckBoxSensorRotation);
		checkboxSensorRotation.setChecked(GenericSettings.SENSOR_ROTATE_ENABLED);

		TextViewDesktopScreens = (TextView) findViewById(R.id.TextViewDesktopScreens);
		TextViewDesktopDefault = (TextView) findViewById(R.id.TextViewDesktopDefault);
		// Labels show each value plus one, so DESKTOP_SCREENS 4 reads 5.
		TextViewDesktopScreens.setText(String.valueOf(DesktopSettings.DESKTOP_SCREENS + 1));
		TextViewDesktopDefault.setText(String.valueOf(DesktopSettings.DESKTOP_DEFAULT + 1));
		
		SeekBarDesktopScreens = (SeekBar) findViewById(R.id.SeekBarDesktopScreens);
		// Set before the listener is attached, so this initial progress does not reach
		// onProgressChanged, which would use SeekBarDesktopDefault before it is looked up.
		SeekBarDesktopScreens.setProgress(DesktopSettings.DESKTOP_SCREENS);
		SeekBarDesktopScreens.setOnSeekBarChangeListener(this);
		SeekBarDesktopScreens.setTag("Screens");

		SeekBarDesktopDefault = (SeekBar) findViewById(R.id.SeekBarDesktopDefault);
		// The default bar's range ends at the screens bar's progress, so the default cannot be
		// dragged past the last screen. The max is set before the saved default is applied.
		SeekBarDesktopDefault.setMax(SeekBarDesktopScreens.getProgress());
		SeekBarDesktopDefault.setProgress(DesktopSettings.DESKTOP_DEFAULT);
		SeekBarDesktopDefault.setOnSeekBarChangeListener(this);
		SeekBarDesktopDefault.setTag("Default");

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
				mProgressDialog = ProgressDialog.show(DialogDesktopSettings.this,
						"Please wait...", "Saving desktop settings...", true);
				save();
			}
		});
	}

	public void save() {
		Handler handler = new Handler();
		// Posted on the UI thread's Handler about 500 ms later, so the progress dialog is shown
		// before the save runs.
		handler.postDelayed(new saveRunnable(), 500);
	}

	public class saveRunnable implements Runnable {
		@Override
		public void run() {

			// Every pending value is copied into the static settings before Save persists them.
			DesktopSettings.GHOST_ENABLED = checkboxGhost.isChecked();
			DesktopSettings.AUTOSCROLL_ENABLED = checkboxAutoScroll.isChecked();
			DesktopSettings.FASTFLING_ENABLED = checkboxFastFling.isChecked();
			DesktopSettings.LOOP_ENABLED = checkboxLoopScreen.isChecked();
			GenericSettings.SENSOR_ROTATE_ENABLED = checkboxSensorRotation.isChecked();
			DesktopSettings.DESKTOP_SCREENS = homescreens;
			DesktopSettings.DESKTOP_DEFAULT = defaultscreen;

			GDEApplication.getInstance().getSettings().Save();

			finish();
			mProgressDialog.dismiss();

			// restart GDE to enable changes
			ActivityManager am = (ActivityManager) GDEApplication.getInstance().getSystemService(
					Context.ACTIVITY_SERVICE);
			am.restartPackage("com.valberen.gde");
		}
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Tags are interned string literals set in onCreate, so this identity check matches them.
		if (seekBar.getTag() == "Screens") {
			homescreens = progress;
			// Narrowing the default bar's range clamps its value; defaultscreen is then lowered
			// when the chosen default is out of range, e.g. default 4, screens dropped to 2,
			// default becomes 2.
			SeekBarDesktopDefault.setMax(progress);

			if (defaultscreen > progress) {
				defaultscreen = progress;
			}
			
			SeekBarDesktopDefault.setProgress(defaultscreen);
		}

		// A Default-bar change alters only defaultscreen, whose range the screens bar has already
		// limited.
		if (seekBar.getTag() == "Default") {
			defaultscreen = progress;
		}

		// Both labels are refreshed whichever bar moved, e.g. homescreens 2 and defaultscreen 0
		// show 3 and 1.
		TextViewDesktopScreens.setText(String.valueOf(homescreens + 1));
		TextViewDesktopDefault.setText(String.valueOf(defaultscreen + 1));
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {		
	}
}
