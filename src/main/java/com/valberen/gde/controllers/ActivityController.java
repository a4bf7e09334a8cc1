/*
 * Root controller that records display rotation and density in static fields, creates the view,
 * wallpaper and receiver controllers, and forwards lifecycle callbacks to them. The LinkedHashMap
 * keeps insertion order, so each forwarded callback reaches the view, wallpaper and receiver
 * controllers in that order. That order matters on create: WallpaperController.onCreate reaches
 * the desktop through ViewController, whose onCreate must already have found it. The constructor
 * needs GDE's active instance to exist and applies the sensor-rotation setting once.
 */
package com.valberen.gde.controllers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.valberen.gde.GDE;
import com.valberen.gde.R;
import com.valberen.gde.settings.GenericSettings;

import java.util.LinkedHashMap;

public class ActivityController extends Controller {
    /**
     * Rotation of the default display at construction time; this class never updates it
     * afterwards.
     */
    public static int SCREEN_ORIENTATION = 0;
    /**
     * Display density scale, for example 1.5 on a 240 dpi screen.
     */
    public static float DENSITY = 1f;

    private LinkedHashMap<String,Controller> mControllers;

    public ActivityController() {
        mControllers = new LinkedHashMap<String,Controller>(3);

        WindowManager w = (WindowManager)GDE.getActiveInstance().getSystemService(Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();
        SCREEN_ORIENTATION = d.getOrientation();

        DENSITY = GDE.getActiveInstance().getResources().getDisplayMetrics().density;

        ViewController viewController = new ViewController();
        WallpaperController wallpaperController = new WallpaperController();
        ReceiverController receiverController = new ReceiverController();

        // Keys come from getName(), so getController only finds a controller by that name; two
        // controllers with the same name would overwrite each other.
        mControllers.put(viewController.getName(), viewController);
        mControllers.put(wallpaperController.getName(), wallpaperController);
        mControllers.put(receiverController.getName(), receiverController);

        // NOSENSOR ignores physical rotation and SENSOR follows it; the setting is read only here.
        if(!GenericSettings.SENSOR_ROTATE_ENABLED) {
            GDE.getActiveInstance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        } else {
            GDE.getActiveInstance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    /**
     * Starts an activity based on the given intent, showing a message instead of failing
     * when no activity can be launched for it.
     *
     * @param i The intent of the activity that we wish to launch.
     */
    public void startActivitySafely( Intent i) {
        // The flag is added to the caller's own Intent object, so it stays on it after this call.
        i.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            GDE.getActiveInstance().startActivity( i);
        } catch( ActivityNotFoundException e) {
            Toast.makeText( GDE.getActiveInstance(), R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        } catch( SecurityException e) {
            // Both failures show the same message to the user; only the permission failure is also
            // logged.
            Toast.makeText( GDE.getActiveInstance(), R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            Log.e("GDE",
                    "GDE does not have the permission to launch " + i +
                    ". Make sure to create a MAIN intent-filter for the corresponding activity " +
                    "or use the exported attribute for this activity.", e);
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();

        for(Controller controller : mControllers.values()) {
            controller.onCreate();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        for(Controller controller : mControllers.values()) {
            controller.onDestroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        for(Controller controller : mControllers.values()) {
            controller.onPause();
        }
    }

    @Override
    public void onReload() {
        // Reload is not forwarded to the child controllers.
        super.onReload();
    }

    @Override
    public void onResume() {
        super.onResume();

        for(Controller controller : mControllers.values()) {
            controller.onResume();
        }
    }

    /**
     * Returns null for a name that was never registered.
     */
    public Controller getController(String Identifier) {
        return mControllers.get(Identifier);
    }

}
