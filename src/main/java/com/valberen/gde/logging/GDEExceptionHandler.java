/*
 * Catches uncaught throwables, writes a text report of the exception, its direct cause and their
 * stack traces to the private file "stack.trace", then passes the crash on to the handler that was
 * default when this one was built. On the next construction the handler reads that file back, adds
 * device, firmware and package version details into the trace field, can offer to e-mail it
 * through a chooser, and deletes the file. Two kinds of crash are swallowed instead: RemoteViews
 * action exceptions off the main thread, and out-of-memory errors whose report mentions a widget
 * host. The constructor needs GDE.getActiveInstance() to be non-null, because all file, toast,
 * dialog and package calls go through it.
 */
package com.valberen.gde.logging;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.valberen.gde.GDE;
import com.valberen.gde.GDEApplication;
import com.valberen.gde.settings.GenericSettings;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class GDEExceptionHandler implements Thread.UncaughtExceptionHandler {
	
	/**
	 * Captured once at construction and used as the Context for files, UI-thread posting, the
	 * dialog and package lookups.
	 */
	private GDE app = null;
	/**
	 * Holds the previous run's report plus device details, and is appended to, never reset; the
	 * Send button reads it when clicked.
	 */
	private String trace = "";
	
	public GDEExceptionHandler() {
		Log.d("GDE", "GDE ExceptionHandler registered");
		// Only remembers the current default handler so uncaughtException can pass crashes on;
		// nothing here installs this object as the default.
		defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
		app = GDE.getActiveInstance();
		// The check runs on every construction, so a report left by the last crash is handled as
		// soon as a new handler is built.
		CheckForPreviousReport();
	}
	
	/**
	 * Set in the constructor; the last call of uncaughtException goes through it for every crash
	 * that is not swallowed.
	 */
	public Thread.UncaughtExceptionHandler defaultUEH;
	
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // The report holds the exception's toString and one indented line per frame, then a Cause
        // section with only the immediate cause; deeper causes are not walked.
        final StringBuilder errorReport = new StringBuilder();
        
        // Log trace
        StackTraceElement[] arr = e.getStackTrace();
        errorReport.append(e.toString() + "\n\n");
        errorReport.append("--------- Stack trace ---------\n\n");
    	for (int i=0; i<arr.length; i++)
    		errorReport.append(" "+arr[i].toString()+"\n");
        errorReport.append("\n");
    	
    	// Log cause
    	errorReport.append("--------- Cause ---------\n\n");
    	Throwable cause = e.getCause();
    	if(cause != null) {
    		errorReport.append(cause.toString() + "\n\n");
    		arr = cause.getStackTrace();
    		for (int i=0; i<arr.length; i++)
    			errorReport.append(" "+arr[i].toString()+"\n");
    	}
        errorReport.append("\n");
        
        //****************************************************
        //***** IGNORE SPECIFIC EXCEPTIONS AND CONTINUE ****
        //****************************************************
        try {
        	// Matching runs on the whole report text, so a marker that appears only in the cause's
        	// trace also counts.
        	String report = errorReport.toString();
	        // Widget remote view update exception. On the main thread its loop has ended, so that
	        // crash goes on to the report and the default handler.
	        if(report.contains("android.widget.RemoteViews$ActionException") && t != Looper.getMainLooper().getThread())
	        	return;
	        
	        // Widget has thrown an OutOfMemory at their host to update. Ignore the exception and resume GDE
	        if(report.contains("IAppWidgetHost") && e instanceof OutOfMemoryError) {
	        	// Reached only for an OutOfMemoryError whose report mentions IAppWidgetHost; the
	        	// collection calls try to reclaim memory, and the return below skips the report
	        	// and the default handler.
	        	Log.d("GDE", "A widget caused an error while trying to update it views. Ignoring error and resuming GDE");
	        	System.gc();
	        	System.runFinalization();
				System.gc();
	        	
				// The crashing thread may not be the UI thread, so the toast is posted to the
				// activity rather than shown here.
				app.runOnUiThread(new Runnable() {
	    		    @Override
	    		    public void run() {
	    		    	String warning = "One of your widgets is using too much memory while trying to update. " +
	    		    						"It is possible that GDE will be restarted in the near future.";
	    		    	Toast toast = Toast.makeText(app, warning, Toast.LENGTH_LONG);
	    		    	toast.show();
	    		    }
	    		 });
	        	
	        	return;
	        }
        }
        catch(Exception ne){}
        
        // Send error report from previous run the next time the activity is started
        Log.d("GDE", "Uncaught exception triggered. Preparing log before f/c.");
        try {
        	// MODE_PRIVATE replaces any earlier file, so only the latest crash is kept for the
        	// next start; write failures are ignored so the hand-off below still runs.
        	FileOutputStream traceFile = app.openFileOutput( "stack.trace", Context.MODE_PRIVATE);
            traceFile.write(errorReport.toString().getBytes());
            traceFile.close();
		} catch (FileNotFoundException e1) {}
		catch (IOException e1) {}
        
        // Runs after the file is written, so the report is on disk before the previous handler
        // takes over.
        defaultUEH.uncaughtException(t, e);
    }
    
    /**
     * Returns early, with trace unchanged and no dialog, when the file is missing or reading
     * fails; otherwise each stored line is copied into trace with its newline restored.
     */
    public void CheckForPreviousReport() {
    	Log.d("GDE", "Checking for previous error reports");
    	try {
    		BufferedReader br = new BufferedReader(new InputStreamReader(app.openFileInput("stack.trace")));
	    	String line;
	    	while( (line = br.readLine() ) != null )
	    		trace += line+"\n";
	    	br.close();
		} 
    	catch (FileNotFoundException e) { return; }
		catch (IOException e) { return; }
	    
        
        // The device and firmware blocks follow the stored report, so the e-mail body reads crash
        // first and environment second.
        trace += "--------- Device ---------\n\n";
        trace += "Brand: " + Build.BRAND +"\n";
        trace += "Device: " + Build.DEVICE +"\n";
        trace += "Model: " + Build.MODEL +"\n";
        trace += "Id: " + Build.ID +"\n";
        trace += "Product: " + Build.PRODUCT + "\n";
        trace+="\n";
        trace += "--------- Firmware ---------\n\n";
        trace += "SDK: " + Build.VERSION.SDK +"\n";
        trace += "Release: " + Build.VERSION.RELEASE +"\n";
        trace += "Incremental: " + Build.VERSION.INCREMENTAL +"\n\n";
        trace += "\n";
        trace += "--------- GDE ---------\n\n";
        try {
	        // A failed version lookup is swallowed, and the GDE section is then left without a
	        // version line.
	        trace += "Version: " + app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName+"\n\n";
        }
        catch(Exception ex) {}
    
		Log.d("GDE", "Error report found. Creating email.");
		// With the setting off no dialog appears, but the file is still deleted below, so the
		// report is dropped.
		if(GenericSettings.EXCEPTION_SHOW_DIALOG)
			ShowSendDialog();
        
        // The dialog reads the trace field and not the file, so deleting the file here does not
        // change what Send sends.
        app.deleteFile("stack.trace");
    }
    
    /**
     * Shows a three-button dialog on the activity: Send opens a mail chooser, Cancel closes it,
     * and Never turns these dialogs off.
     */
    public void ShowSendDialog() {
        new AlertDialog.Builder(app)
        .setTitle("GDE Error Report")
        .setMessage("GDE closed because of an unexpected exception. Would you like to e-mail the report?")
        .setPositiveButton("Send", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	Intent sendIntent = new Intent(Intent.ACTION_SEND); 
            	String subject = "GDE error report";
            	// The body uses trace as it stands when Send is pressed.
            	String body = "The following report was automatically generated after an unexpected exception: \n\n"+trace+"\n\n";
            	sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"crash-reports@reports.example"});
            	sendIntent.putExtra(Intent.EXTRA_TEXT, body); 
            	sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            	sendIntent.setType("message/rfc822"); 
            	// The chooser lists the apps that accept the message/rfc822 type.
            	app.startActivity(Intent.createChooser(sendIntent, "Title:"));
            }
        })
        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	dialog.cancel();
            }
        })
        .setNeutralButton("Never", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	// Switches the setting off and saves it, so later report checks skip the dialog
            	// and only delete the file.
            	GenericSettings.EXCEPTION_SHOW_DIALOG = false;
            	GDEApplication.getInstance().getSettings().Save();
           }
         })
        .show();
    }
    
}
