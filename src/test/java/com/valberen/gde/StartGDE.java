/*
 * Starts the launcher, draws its whole window into a bitmap and writes it to a PNG file. It then
 * prints the shown desktop screen's children with their cells and spans, and after them the
 * toolstrip's item views. Native graphics mode makes the drawn bitmap hold real pixels. The output
 * path is relative to the working directory, and FileOutputStream throws if the target folder does
 * not exist.
 */
package com.valberen.gde;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.valberen.gde.data.types.BaseItem;
import com.valberen.gde.gui.views.desktop.DesktopScreen;
import com.valberen.gde.gui.views.desktop.Workspace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: runs the launcher in its host (Robolectric playing the phone), writes
 * target/gde-screen.png and prints what the shown desktop screen and the toolstrip hold.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGDE {
	@Test
	public void start() throws Exception {
		GDE gde = Host.start().get();
		// The decor view is the window's top view, so the picture covers the whole window.
		View root = gde.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/gde-screen.png")) {
			// PNG is lossless, and Android ignores the quality value for it.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Workspace desktop = Host.views().getDesktop();
		int current = desktop.getCurrentScreen();
		System.out.println("GDE: screen " + current + " of " + desktop.getChildCount());
		// Each child of a desktop screen carries DesktopScreen.LayoutParams, which give its cell
		// and its span in cells.
		DesktopScreen screen = (DesktopScreen) desktop.getChildAt(current);
		for (int i = 0; i < screen.getChildCount(); i++) {
			View v = screen.getChildAt(i);
			DesktopScreen.LayoutParams lp = (DesktopScreen.LayoutParams) v.getLayoutParams();
			System.out.println("  " + describe(v) + " at cell " + lp.cellX + "," + lp.cellY
					+ " span " + lp.cellHSpan + "x" + lp.cellVSpan);
		}
		ViewGroup strip = Host.views().getToolstrip();
		System.out.println("Toolstrip (" + (strip.getVisibility() == View.VISIBLE ? "shown" : "hidden") + "):");
		for (int i = 0; i < strip.getChildCount(); i++) {
			// Only children tagged with an item are printed; other views in the toolstrip are
			// skipped.
			if (strip.getChildAt(i).getTag() instanceof BaseItem) System.out.println("  " + describe(strip.getChildAt(i)));
		}
		System.out.println("Screenshot: target/gde-screen.png");
	}

	private static String describe(View v) {
		Object tag = v.getTag();
		// The title is quoted after the class name only when the tag is an item with a non-null
		// title.
		String title = tag instanceof BaseItem ? ((BaseItem) tag).Title : null;
		return v.getClass().getSimpleName() + (title != null ? " \"" + title + "\"" : "");
	}
}
