/*
 * Holds five workspace transitions and picks the active one by matching each transition's name
 * against AppearanceSettings.ACTIVE_TRANSITION.
 */
package com.valberen.gde.gui.views.desktop.transitions;

import com.valberen.gde.settings.AppearanceSettings;

import java.util.ArrayList;

public class WorkspaceTransitions {
	public final ArrayList<WorkspaceTransition> Transitions = new ArrayList<WorkspaceTransition>(4);
	public WorkspaceTransition ActiveTransition = null;
	public String ActiveTransitionName = "";

	public WorkspaceTransitions() {
		if (Transitions.size() == 0) {
			Transitions.add(new NormalTransition());
			Transitions.add(new HalfCubeTransition());
			Transitions.add(new FastCubeTransition());
			Transitions.add(new StretchTransition());
			Transitions.add(new FadeTransition());
		}

	}

	/**
	 * Makes each transition recompute its cached page state on the next draw.
	 */
	public void InvalidateTransitions() {
		final int size = Transitions.size();
		for (int i = 0; i < size; i++) {
			Transitions.get(i).Invalidate();
		}
	}

	/**
	 * Rescans only when nothing is cached or the setting has changed; if no name matches, the
	 * previous value, possibly null, is returned and the scan repeats on the next call.
	 */
	public WorkspaceTransition getActiveTransition() {
		if (ActiveTransition == null || !ActiveTransitionName.equals(AppearanceSettings.ACTIVE_TRANSITION)) {
			final int size = Transitions.size();
			for (int i = 0; i < size; i++) {
				if (Transitions.get(i).getName().equals(AppearanceSettings.ACTIVE_TRANSITION)) {
					this.ActiveTransition = Transitions.get(i);
					this.ActiveTransitionName = this.ActiveTransition.getName();
				}
			}
		}
		return ActiveTransition;
	}

	/**
	 * After this the list is empty, so getActiveTransition returns null from then on.
	 */
	public void Recycle() {
		try {
			Transitions.clear();
			ActiveTransition = null;
		} catch (Exception e) {

		}
	}

}
