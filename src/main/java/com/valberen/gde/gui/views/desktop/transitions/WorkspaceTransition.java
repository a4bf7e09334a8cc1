/*
 * Contract for a workspace page transition: Draw renders pages at the current scroll, the
 * background methods draw the wallpaper, and Clear and Invalidate reset cached state.
 */
package com.valberen.gde.gui.views.desktop.transitions;

import android.graphics.Canvas;

import com.valberen.gde.gui.views.desktop.Workspace;

public interface WorkspaceTransition {
	boolean isCacheable();

	boolean isBackgroundCacheable();

	void Clear();

	boolean SupportsRotate();

	void Invalidate();

	String getName();

	void Draw(Canvas canvas, Workspace workspace);

	void DrawBackground(Canvas canvas, Workspace workspace);

	void DrawBackgroundScreen(Canvas canvas, Workspace workspace, int Screen);

}
