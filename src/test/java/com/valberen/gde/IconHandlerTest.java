package com.valberen.gde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.PixelFormat;

import com.valberen.gde.data.types.ApplicationItem;
import com.valberen.gde.data.types.BaseItem.IconType;
import com.valberen.gde.gui.graphics.ThumbnailDrawable;
import com.valberen.gde.resources.IconHandler;
import com.valberen.gde.resources.ResourceHandler;
import com.valberen.gde.settings.ThemeSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IconHandlerTest {
	private final ResourceHandler mIcons = GDEApplication.getInstance().getResourceHandler(ResourceHandler.ICON_HANDLER);

	/**
	 * Settings fields are static, so this puts back GDE's own pack and reloads it after each test;
	 * otherwise the pack selected below carries into later tests.
	 */
	@After
	public void selectDefaultIconPack() {
		ThemeSettings.ICONPACK_SELECTED_PACKAGE = IconHandler.IconPackDefaultPackage;
		mIcons.onReload(false);
	}

	/**
	 * A bare application with a default icon. For such an item getIcon goes through the icon cache
	 * under its identifier: "iconpack" and "icon_2" reach the pack icon iconpack_icon_2.
	 */
	private static ApplicationItem application(String Package, String Activity) {
		ApplicationItem app = new ApplicationItem();
		app.PackageName = Package;
		app.ActivityName = Activity;
		app.Icon.Type = IconType.Default;
		return app;
	}

	/**
	 * GDE's own pack lists iconpack_icon_1 and _2. An application whose identifier names a pack
	 * icon shows it; any other gets a cached placeholder that its own icon then fills.
	 */
	@Test
	public void packIconsAndApplicationIconsAreCachedByName() {
		mIcons.onCreate();
		ThumbnailDrawable packIcon = IconHandler.getIcon("iconpack_icon_1");
		assertEquals("iconpack_icon_1", packIcon.getName());
		assertSame(packIcon, IconHandler.getIcon("iconpack_icon_1"));
		assertSame(IconHandler.getIcon("iconpack_icon_2"), application("iconpack", "icon_2").getIcon());

		ApplicationItem gde = application("com.valberen.gde", "com.valberen.gde.WallpaperChooser");
		// No entry exists for this identifier until getIcon asks for one.
		assertNull(IconHandler.getIcon(gde.getIdentifier()));
		ThumbnailDrawable icon = (ThumbnailDrawable) gde.getIcon();
		assertSame(icon, IconHandler.getIcon(gde.getIdentifier()));
		// The application's own icon arrives later; settling lets it replace the default bitmap in
		// the cached drawable.
		Host.settle();
		assertNotSame(ApplicationItem.DEFAULTICON, icon.getBitmap());

		// A pack that is gone has no icons: reloading drops the old pack's ones from the cache.
		ThemeSettings.ICONPACK_SELECTED_PACKAGE = "com.example.gone";
		mIcons.onReload(false);
		assertNull(IconHandler.getIcon("iconpack_icon_1"));
		// A view may still show the cleared icon, which then draws nothing.
		assertEquals(PixelFormat.TRANSPARENT, packIcon.getOpacity());
	}
}
