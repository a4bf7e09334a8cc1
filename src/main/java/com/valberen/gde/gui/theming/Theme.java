/*
 * Holds a theme's identity, its load state and a tree of themed-element settings, which
 * ThemeParser fills from an XML resource. load first reads the xml resource named theme from the
 * package in Package. On any exception it parses the app's built-in themev1 file instead, and both
 * paths write into this same object. Element groups are inner classes created eagerly by field
 * initializers, so the whole tree exists and is non-null before any parse.
 */
package com.valberen.gde.gui.theming;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.valberen.gde.R;

import java.util.LinkedList;

public class Theme {
	public static final int STATE_LOADING = 0; //Theme is loading
	public static final int STATE_LOADED = 1; //Theme is loaded
	public static final int STATE_UNLOADING = 2; //Theme is unloading
	
	/**
	 * Starts at STATE_LOADING. load moves it to STATE_LOADED and unload moves it to
	 * STATE_UNLOADING; nothing else here changes it.
	 */
	public int State = STATE_LOADING;
	
	public String Name = ""; //Localized name of theme
	public String Package = ""; //Packagename of theme
	public String Version = ""; //Version of the theme
	
	public GeneralElement General = new GeneralElement();
	public GUIElement GUI = new GUIElement();
	public GlobalElement Global = new GlobalElement();
	public IconsElement Icons = new IconsElement();
	public DeprecatedElement Deprecated = new DeprecatedElement();
	public WidgetsElement Widgets = new WidgetsElement();
	
	public Theme(String ThemeName, String ThemePackage) {
		Name = ThemeName;
		Package = ThemePackage;
	}
	
	/**
	 * Runs on the caller's thread and returns only after parsing finishes, so State reads
	 * STATE_LOADED once this returns normally.
	 */
	public void load(Context ctx){
		//Reset progess to loading
		State = STATE_LOADING;
		
		// Any exception raised in this block goes to the catch and switches to the built-in file.
		// Causes include a package that is not installed (NameNotFoundException), a missing theme
		// xml, or an unchecked error from ThemeParser.
		try{
			//Initalize package manager
			PackageManager pm = ctx.getPackageManager();
			
			//Get resources of theme application and load its theme.xml
			Resources thmres = pm.getResourcesForApplication(Package);
	        // getIdentifier returns 0 when the package has no such resource. getXml(0) then throws
	        // Resources.NotFoundException, which lands in the built-in fallback.
	        int themexml = thmres.getIdentifier("theme", "xml", Package);
			XmlResourceParser xmlin = pm.getResourcesForApplication(Package).getXml(themexml);
			
			//Parse the themefile
			ThemeParser.Parse(xmlin, this);
		}catch(Exception e)
		{
			//Load internal default theme.xml
			XmlResourceParser xmlin = ctx.getResources().getXml(R.xml.themev1);
			// This fallback is outside any try, so an exception here propagates out of load and
			// leaves State at STATE_LOADING.
			ThemeParser.Parse(xmlin, this);
		}
		
		//Reset progess to loaded
		State = STATE_LOADED;
	}
	
	/**
	 * Only changes State; it releases no resources and clears no element data.
	 */
	public void unload() {
		//Set status to unloading
		State = STATE_UNLOADING;
	}
	
	/**
	 * Descriptive metadata: Author defaults to Not available and the other strings to empty.
	 */
	public class GeneralElement {
		public String Author = "Not available";
    	public String URL = "";
    	public String DonationURL = "";
    	public String PreviewImage = "";
	}
	
	/**
	 * These nested groups are inner (non-static) classes. Each instance keeps a reference to its
	 * enclosing object and can only be created through one, which the field initializers do.
	 */
	public class GUIElement {
		public ThemeElement Toolbar = new ThemeElement();
		public ToolstripElement Toolstrip = new ToolstripElement();
		public IndicatorElement Indicator = new IndicatorElement();
		public MenuElement Menu = new MenuElement();
		
		public class IndicatorElement extends ThemeElement {
			
		}
		
		public class MenuElement extends ThemeElement {
			public MenuHandleElement MenuHandle = new MenuHandleElement();
			
			public class MenuHandleElement extends ThemeElement {
				public ThemeElement Back = new ThemeElement();
				public ThemeElement Title = new ThemeElement();
				public ThemeElement Switch = new ThemeElement();
			}
		}
		
		public class ToolstripElement extends ThemeElement {
			/**
			 * Starts empty and keeps any number of elements in insertion order.
			 */
			public LinkedList<ThemeElement> ThemeElements = new LinkedList<ThemeElement>();
			public ThemeElement Delete = new ThemeElement();
		}
	}
	
	public class GlobalElement {
		public ThemeElement Button = new ThemeElement();
		public FolderElement Folder = new FolderElement();
		public DesktopShortcutElement DesktopShortcut = new DesktopShortcutElement();
		public ThemeElement ListItem = new ThemeElement();
		public ThemeElement ListItemDescription = new ThemeElement();
		public ThemeElement GridItem = new ThemeElement();
		
	    /**
	     * Unlike most groups here, FolderElement extends nothing, so it has no drawable or color
	     * fields of its own, only its two children.
	     */
	    public class FolderElement {
	    	public ThemeElement FolderTitle = new ThemeElement();
	    	public ThemeElement FolderContent = new ThemeElement();
	    }
		
		public class DesktopShortcutElement extends ThemeElement {
			public ThemeElement Bubble = new ThemeElement();
		}
	}
	
	public class IconsElement {
	    public ThemeElement Icon_Appearance;
	    public ThemeElement Icon_Applications;
	    public ThemeElement Icon_ControlPanel;
	    public ThemeElement Icon_DesktopSettings;
	    public ThemeElement Icon_MobileSettings;
	    public ThemeElement Icon_Search;
	    public ThemeElement Icon_SearchWidget;
	    public ThemeElement Icon_Shortcuts;
	    public ThemeElement Icon_ToolbarSettings;
	    public ThemeElement Icon_Widgets;
	    public ThemeElement Icon_Folder;
	    public ThemeElement Icon_FolderAdd;
	    public ThemeElement Icon_FolderOpen;
	    public ThemeElement Icon_FolderLive;
	    public ThemeElement Icon_ConversationCallMissed;
	    public ThemeElement Icon_ConversationCallIncoming;
	    public ThemeElement Icon_ConversationSMSIncoming;
	    
	    /**
	     * Creating every icon here gives the same non-null set of elements as the field
	     * initializers used by the other groups.
	     */
	    public IconsElement() {
	    	Icon_Appearance = new ThemeElement();
		    Icon_Applications = new ThemeElement();
		    Icon_ControlPanel = new ThemeElement();
		    Icon_DesktopSettings = new ThemeElement();
		    Icon_MobileSettings = new ThemeElement();
		    Icon_Search = new ThemeElement();
		    Icon_SearchWidget = new ThemeElement();
		    Icon_Shortcuts = new ThemeElement();
		    Icon_ToolbarSettings = new ThemeElement();
		    Icon_Widgets = new ThemeElement();
		    Icon_Folder = new ThemeElement();
		    Icon_FolderAdd = new ThemeElement();
		    Icon_FolderOpen = new ThemeElement();
		    Icon_FolderLive = new ThemeElement();
		    Icon_ConversationCallMissed = new ThemeElement();
		    Icon_ConversationCallIncoming = new ThemeElement();
		    Icon_ConversationSMSIncoming = new ThemeElement();
	    }
	}
	
	public class DeprecatedElement {
		public ThemeElement ToolbarAdd = new ThemeElement();
		public ThemeElement ToolbarBrowser = new ThemeElement();
		public ThemeElement ToolbarCall = new ThemeElement();
		public ThemeElement ToolbarContacts = new ThemeElement();
		public ThemeElement ToolbarDelete = new ThemeElement();
		public ThemeElement ToolbarSettings = new ThemeElement();
		public ThemeElement ToolbarSMS = new ThemeElement();
		public ThemeElement ToolbarGrip = new ThemeElement();
	}
	
	public class WidgetsElement {
		public WidgetSearchElement WidgetSearch = new WidgetSearchElement();
		public WidgetAnalogClockElement WidgetAnalogClock = new WidgetAnalogClockElement();
		public ThemeElement WidgetAppDock = new ThemeElement();
		public ThemeElement WidgetConversations = new ThemeElement(); 
	
		/**
		 * WidgetSearch is itself a ThemeElement with its own drawables and colors. Its nested
		 * TextBox and Button elements each hold one more child, Placeholder and Icon.
		 */
		public class WidgetSearchElement extends ThemeElement {
			public TextBoxElement TextBox = new TextBoxElement();
			public ButtonElement Button = new ButtonElement();
			
			public class TextBoxElement extends ThemeElement {
				public ThemeElement Placeholder = new ThemeElement();
			}
			
			public class ButtonElement extends ThemeElement {
				public ThemeElement Icon = new ThemeElement();
			}
		}
		
		public class WidgetAnalogClockElement extends ThemeElement {
			public ThemeElement Dial = new ThemeElement();
			public ThemeElement Hour = new ThemeElement();
			public ThemeElement Minute = new ThemeElement();
		}
	}
}
