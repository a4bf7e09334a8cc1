/*
 * Lets the user choose the desktop page transition, its speed and fling speed, and the menu
 * animation. onCreate copies the current AppearanceSettings values into pending fields, and the
 * seek bars and both spinners change only those fields. Close finishes without writing anything.
 * Save shows a progress dialog and posts saveRunnable, which copies the pending fields back into
 * AppearanceSettings, persists the settings, asks a running desktop to rebuild its transitions and
 * closes the activity.
 */
package com.valberen.gde.dialogs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.valberen.gde.GDE;
import com.valberen.gde.GDEApplication;
import com.valberen.gde.R;
import com.valberen.gde.controllers.ViewController;
import com.valberen.gde.gui.views.desktop.transitions.FadeTransition;
import com.valberen.gde.gui.views.desktop.transitions.FastCubeTransition;
import com.valberen.gde.gui.views.desktop.transitions.HalfCubeTransition;
import com.valberen.gde.gui.views.desktop.transitions.NormalTransition;
import com.valberen.gde.gui.views.desktop.transitions.StretchTransition;
import com.valberen.gde.gui.views.desktop.transitions.WorkspaceTransition;
import com.valberen.gde.settings.AppearanceSettings;

import java.util.ArrayList;

public class DialogAnimations extends Activity implements AdapterView.OnItemSelectedListener {

    public static final String EXTRA_GDEITEM = "extra_gdeitem";

    static final int REQUEST_GET_ICON = 1;

    private TransitionAdapter mTransitionAdapter;

    /**
     * Choices offered in the transition spinner; the order they are added in onCreate fixes each
     * one's spinner position.
     */
    public final ArrayList<WorkspaceTransition> Transitions = new ArrayList<WorkspaceTransition>(5);

    private Spinner spinnerTransition;

    private Spinner spinnerMenuAnimations;

    private Button btnClose;

    private Button btnSave;

    /**
     * Pending values: they are seeded from AppearanceSettings in onCreate and written back only by
     * saveRunnable.
     */
    private String mSelectedTransition;

    /**
     * Index into the entries of R.array.MenuAnimations, taken from the spinner position.
     */
    private int mSelectedMenuAnimation;

    private int mSelectedTransitionSpeed;

    private int mSelectedTransitionFlingSpeed;

    private SeekBar seekbarTransitionSpeed;

    private SeekBar seekbarTransitionFlingSpeed;

    /**
     * Set by the Save button just before save() runs; saveRunnable dismisses it.
     */
    private ProgressDialog mProgressDialog = null;

    /**
     * Shows each WorkspaceTransition by its getName() text, both in the closed spinner and in its
     * drop-down list.
     */
    public class TransitionAdapter extends ArrayAdapter<WorkspaceTransition> {

        LayoutInflater mInflater;

        ArrayList<WorkspaceTransition> workspaceTransitions;

        public TransitionAdapter(Context context, ArrayList<WorkspaceTransition> WorkspaceTransitions) {
            // Passes 0 as the layout resource because getView and getDropDownView inflate their
            // own layouts.
            super(context, 0, WorkspaceTransitions);
            mInflater = LayoutInflater.from(context);
            workspaceTransitions = WorkspaceTransitions;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final WorkspaceTransition workspaceTransition = getItem(position);
            // Reuses a recycled row when the spinner offers one, and inflates spinner_item only
            // otherwise.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.spinner_item, parent, false);
            }
            final TextView spinnerTitle = (TextView) convertView.findViewById(R.id.spinner_title);
            spinnerTitle.setText(workspaceTransition.getName());
            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            final WorkspaceTransition workspaceTransition = getItem(position);
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.spinner_dropdown_item, parent, false);
            }
            final TextView spinnerTitle = (TextView) convertView.findViewById(R.id.spinner_title);
            spinnerTitle.setText(workspaceTransition.getName());
            return convertView;
        }

        /**
         * Compares names ignoring case and returns the first matching index. When nothing matches,
         * including a null name, it returns 0, so the spinner falls back to the first transition.
         */
        public int getPositionForTransition(String Transition) {
            int TransitionCount = workspaceTransitions.size();
            for (int i = 0; i < TransitionCount; i++) {
                final WorkspaceTransition w = workspaceTransitions.get(i);

                if (w.getName().equalsIgnoreCase(Transition)) {

                    return i;
                }
            }
            return 0;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_animations);

        mSelectedTransition = AppearanceSettings.ACTIVE_TRANSITION;
        mSelectedTransitionSpeed = AppearanceSettings.ACTIVE_TRANSITIONSPEED;
        mSelectedTransitionFlingSpeed = AppearanceSettings.ACTIVE_TRANSITIONFLINGSPEED;
        mSelectedMenuAnimation = AppearanceSettings.ACTIVE_MENUANIMATION;

        seekbarTransitionSpeed = (SeekBar) findViewById(R.id.SeekBarTransitionSpeed);
        // The bar's progress is the speed plus 9. A stored speed of 0 shows as progress 9, and
        // progress 0 stands for -9; the listener removes the same offset.
        seekbarTransitionSpeed.setProgress(mSelectedTransitionSpeed + 9);
        // Attached after setProgress, so the initial position does not go through the listener;
        // the field already holds the stored value.
        seekbarTransitionSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For example, progress 15 becomes a speed of 6.
                mSelectedTransitionSpeed = progress - 9;
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        seekbarTransitionFlingSpeed = (SeekBar) findViewById(R.id.SeekBarTransitionFlingSpeed);
        // Uses the same offset of 9 as the transition speed bar, in both directions.
        seekbarTransitionFlingSpeed.setProgress(mSelectedTransitionFlingSpeed + 9);
        seekbarTransitionFlingSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mSelectedTransitionFlingSpeed = progress - 9;
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Added in this order, these become spinner positions 0 to 4, the positions onItemSelected
        // maps back to transitions.
        Transitions.add(new NormalTransition());
        Transitions.add(new HalfCubeTransition());
        Transitions.add(new FastCubeTransition());
        Transitions.add(new StretchTransition());
        Transitions.add(new FadeTransition());

        mTransitionAdapter = new TransitionAdapter(this, Transitions);
        mTransitionAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        spinnerTransition = (Spinner) findViewById(R.id.SpinnerTransition);
        spinnerTransition.setAdapter(mTransitionAdapter);
        // Selects the saved transition by name; if the name is not in the list, the spinner shows
        // the first entry.
        spinnerTransition.setSelection(mTransitionAdapter.getPositionForTransition(AppearanceSettings.ACTIVE_TRANSITION));
        // The tag tells the shared onItemSelected handler which spinner fired.
        spinnerTransition.setTag("Transition");
        spinnerTransition.setOnItemSelectedListener(this);

        spinnerMenuAnimations = (Spinner) findViewById(R.id.SpinnerMenuAnimation);

        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.MenuAnimations, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinnerMenuAnimations.setAdapter(adapter);
        // ACTIVE_MENUANIMATION is used directly as a position, so it must stay below the number of
        // entries in R.array.MenuAnimations. Reordering that array changes what stored values
        // mean.
        spinnerMenuAnimations.setSelection(AppearanceSettings.ACTIVE_MENUANIMATION);
        spinnerMenuAnimations.setTag("MenuAnimation");
        spinnerMenuAnimations.setOnItemSelectedListener(this);

        btnClose = (Button) findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Leaves AppearanceSettings untouched, discarding the pending choices.
                finish();

            }
        });

        btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Shows an indeterminate progress dialog before saving; saveRunnable dismisses it.
                mProgressDialog = ProgressDialog.show(DialogAnimations.this, "Please wait...", "Saving animations...", true);
                save();

            }
        });
    }

    /**
     * Posts saveRunnable to the calling thread's message queue to run after 500 ms, leaving the
     * progress dialog on screen meanwhile. It is called from the Save click, so the work runs on
     * the UI thread.
     */
    public void save() {

        Handler handler = new Handler();
        handler.postDelayed(new saveRunnable(), 500);

    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // The cast to String holds because onCreate gives both spinners that use this listener a
        // string tag.
        String selectedAction = (String) parent.getTag();

        if (selectedAction.equalsIgnoreCase("Transition")) {
            WorkspaceTransition selectedTransition = mTransitionAdapter.getItem(position);
            // Stores the transition's name, the same key getPositionForTransition searches for
            // when the dialog reopens.
            mSelectedTransition = selectedTransition.getName();
        }

        if (selectedAction.equalsIgnoreCase("MenuAnimation")) {
            // Stored as is, as an index into R.array.MenuAnimations.
            mSelectedMenuAnimation = position;
        }

    }


    public class saveRunnable implements Runnable {
        public void run() {


            // All four static values are written before Save() so the persisted settings include
            // them.
            AppearanceSettings.ACTIVE_MENUANIMATION = mSelectedMenuAnimation;
            AppearanceSettings.ACTIVE_TRANSITION = mSelectedTransition;
            AppearanceSettings.ACTIVE_TRANSITIONSPEED = mSelectedTransitionSpeed;
            AppearanceSettings.ACTIVE_TRANSITIONFLINGSPEED = mSelectedTransitionFlingSpeed;

            GDEApplication.getInstance().getSettings().Save();

            // Refreshes the desktop's transitions only when a GDE instance is active; otherwise
            // the new values are just stored.
            if (GDE.getActiveInstance() != null) {
                ViewController viewController = (ViewController) GDE.getActiveInstance().getController(ViewController.VIEW_CONTROLLER);
                viewController.getDesktop().getWorkspaceTransitions().InvalidateTransitions();
            }

            // finish() is requested first, and the progress dialog is dismissed right after it.
            finish();
            mProgressDialog.dismiss();

        }
    }

    /**
     * Nothing to reset; the pending values keep their last selection.
     */
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
