/*
 * Fills an existing Theme from a theme XML resource by walking the pull parser's events once, from
 * its current position to the end of the document. Each start tag is matched by its lower-cased
 * name: a general tag copies metadata attributes into theme.General, and each other known tag
 * hands its attributes to parseElement, which writes them into the ThemeElement that tag maps to.
 * Unnamed themeelement tags become new elements attached to the toolstrip, depending on the last
 * named tag seen. Attributes absent from the XML leave the theme's existing values in place, and
 * the parser is closed when Parse returns or fails.
 */
package com.valberen.gde.gui.theming;

import android.content.res.XmlResourceParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds only static methods: Parse drives the walk and parseElement handles one tag's attributes.
 */
public class ThemeParser {

    /**
     * Expects a parser not yet advanced past the content to read, since the loop begins at the
     * current event rather than resetting. Tags that match no name below are ignored along with
     * their attributes, but they still become elementParent. After return the parser is closed and
     * must not be reused.
     */
    public static void Parse(XmlResourceParser parser, Theme theme)
    {
        // Name of the most recent start tag other than themeelement. It is never cleared on end
        // tags, so it tracks the last named tag seen in document order rather than the enclosing
        // element.
        String elementParent = "";
        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String xmlTagName = "";
                switch (eventType){
                    case XmlPullParser.START_TAG:
                        // Lower-casing makes every tag comparison below case-insensitive, so
                        // Toolbar and TOOLBAR both reach theme.GUI.Toolbar.
                        xmlTagName = parser.getName().toLowerCase();
                        if(xmlTagName.equalsIgnoreCase("general")) {

                            // Attribute names are lower-cased for matching while values are stored
                            // unchanged; unknown names are skipped and a repeated name keeps its
                            // last value.
                            for (int i = 0; i < parser.getAttributeCount(); i++) {
                                String name = parser.getAttributeName(i).toLowerCase();
                                if (name.equals("author"))
                                    theme.General.Author = parser.getAttributeValue(i);
                                if (name.equals("url"))
                                    theme.General.URL = parser.getAttributeValue(i);
                                if (name.equals("donation-url"))
                                    theme.General.DonationURL = parser.getAttributeValue(i);
                                if (name.equals("preview-image"))
                                    theme.General.PreviewImage = parser.getAttributeValue(i);

                            }
                        }

                        // Each name is checked with its own if rather than else-if, but the names
                        // are distinct, so at most one target receives the attributes and the
                        // order of these checks has no effect.
                        if(xmlTagName.equals("toolbar"))
                            parseElement(parser, theme.GUI.Toolbar);
                        if(xmlTagName.equals("indicator"))
                            parseElement(parser, theme.GUI.Indicator);

                        if(xmlTagName.equals("menu"))
                            parseElement(parser, theme.GUI.Menu);
                        // Nested targets such as menu-handle-back are found by a flat tag name,
                        // not by the XML nesting, so these tags fill the same field wherever they
                        // appear in the document.
                        if(xmlTagName.equals("menu-handle"))
                            parseElement(parser, theme.GUI.Menu.MenuHandle);
                        if(xmlTagName.equals("menu-handle-back"))
                            parseElement(parser, theme.GUI.Menu.MenuHandle.Back);
                        if(xmlTagName.equals("menu-handle-title"))
                            parseElement(parser, theme.GUI.Menu.MenuHandle.Title);
                        if(xmlTagName.equals("menu-handle-switch"))
                            parseElement(parser, theme.GUI.Menu.MenuHandle.Switch);

                        if(xmlTagName.equals("button"))
                            parseElement(parser, theme.Global.Button);
                        if(xmlTagName.equals("folder-title"))
                            parseElement(parser, theme.Global.Folder.FolderTitle);
                        if(xmlTagName.equals("folder-content"))
                            parseElement(parser, theme.Global.Folder.FolderContent);
                        if(xmlTagName.equals("desktop-shortcut"))
                            parseElement(parser, theme.Global.DesktopShortcut);
                        if(xmlTagName.equals("desktop-shortcut-bubble"))
                            parseElement(parser, theme.Global.DesktopShortcut.Bubble);
                        if(xmlTagName.equals("list-item"))
                            parseElement(parser, theme.Global.ListItem);
                        if(xmlTagName.equals("list-item-description"))
                            parseElement(parser, theme.Global.ListItemDescription);
                        if(xmlTagName.equals("grid-item"))
                            parseElement(parser, theme.Global.GridItem);

                        if(xmlTagName.equals("icon-appearance"))
                            parseElement(parser, theme.Icons.Icon_Appearance);
                        if(xmlTagName.equals("icon-applications"))
                            parseElement(parser, theme.Icons.Icon_Applications);
                        if(xmlTagName.equals("icon-controlpanel"))
                            parseElement(parser, theme.Icons.Icon_ControlPanel);
                        if(xmlTagName.equals("icon-desktopsettings"))
                            parseElement(parser, theme.Icons.Icon_DesktopSettings);
                        if(xmlTagName.equals("icon-mobilesettings"))
                            parseElement(parser, theme.Icons.Icon_MobileSettings);
                        if(xmlTagName.equals("icon-search"))
                            parseElement(parser, theme.Icons.Icon_Search);
                        if(xmlTagName.equals("icon-searchwidget"))
                            parseElement(parser, theme.Icons.Icon_SearchWidget);
                        if(xmlTagName.equals("icon-shortcuts"))
                            parseElement(parser, theme.Icons.Icon_Shortcuts);
                        if(xmlTagName.equals("icon-toolbarsettings"))
                            parseElement(parser, theme.Icons.Icon_ToolbarSettings);
                        if(xmlTagName.equals("icon-widgets"))
                            parseElement(parser, theme.Icons.Icon_Widgets);
                        if(xmlTagName.equals("icon-folder"))
                            parseElement(parser, theme.Icons.Icon_Folder);
                        if(xmlTagName.equals("icon-folderadd"))
                            parseElement(parser, theme.Icons.Icon_FolderAdd);
                        if(xmlTagName.equals("icon-folderopen"))
                            parseElement(parser, theme.Icons.Icon_FolderOpen);
                        if(xmlTagName.equals("icon-folderlive"))
                            parseElement(parser, theme.Icons.Icon_FolderLive);
                        if(xmlTagName.equals("icon-conversation-call-missed"))
                            parseElement(parser, theme.Icons.Icon_ConversationCallMissed);
                        if(xmlTagName.equals("icon-conversation-call-incoming"))
                            parseElement(parser, theme.Icons.Icon_ConversationCallIncoming);
                        if(xmlTagName.equals("icon-conversation-sms-incoming"))
                            parseElement(parser, theme.Icons.Icon_ConversationSMSIncoming);

                        if(xmlTagName.equals("widget-analogclock-dial"))
                            parseElement(parser, theme.Widgets.WidgetAnalogClock.Dial);
                        if(xmlTagName.equals("widget-analogclock-hour"))
                            parseElement(parser, theme.Widgets.WidgetAnalogClock.Hour);
                        if(xmlTagName.equals("widget-analogclock-minute"))
                            parseElement(parser, theme.Widgets.WidgetAnalogClock.Minute);
                        if(xmlTagName.equals("widget-search"))
                            parseElement(parser, theme.Widgets.WidgetSearch);
                        if(xmlTagName.equals("widget-search-text"))
                            parseElement(parser, theme.Widgets.WidgetSearch.TextBox);
                        if(xmlTagName.equals("widget-search-text-placeholder"))
                            parseElement(parser, theme.Widgets.WidgetSearch.TextBox.Placeholder);
                        if(xmlTagName.equals("widget-search-button"))
                            parseElement(parser, theme.Widgets.WidgetSearch.Button);
                        if(xmlTagName.equals("widget-search-button-icon"))
                            parseElement(parser, theme.Widgets.WidgetSearch.Button.Icon);
                        if(xmlTagName.equals("widget-appdock"))
                            parseElement(parser, theme.Widgets.WidgetAppDock);
                        if(xmlTagName.equals("widget-conversations"))
                            parseElement(parser, theme.Widgets.WidgetConversations);

                        if(xmlTagName.equals("toolbar-add"))
                            parseElement(parser, theme.Deprecated.ToolbarAdd);
                        if(xmlTagName.equals("toolbar-browser"))
                            parseElement(parser, theme.Deprecated.ToolbarBrowser);
                        if(xmlTagName.equals("toolbar-call"))
                            parseElement(parser, theme.Deprecated.ToolbarCall);
                        if(xmlTagName.equals("toolbar-contacts"))
                            parseElement(parser, theme.Deprecated.ToolbarContacts);
                        if(xmlTagName.equals("toolbar-delete"))
                            parseElement(parser, theme.Deprecated.ToolbarDelete);
                        if(xmlTagName.equals("toolbar-settings"))
                            parseElement(parser, theme.Deprecated.ToolbarSettings);
                        if(xmlTagName.equals("toolbar-sms"))
                            parseElement(parser, theme.Deprecated.ToolbarSMS);
                        if(xmlTagName.equals("toolbar-grip"))
                            parseElement(parser, theme.Deprecated.ToolbarGrip);
                        
                        if(xmlTagName.equals("toolstrip"))
                            parseElement(parser, theme.GUI.Toolstrip);
                        if(xmlTagName.equals("toolstrip-delete"))
                            parseElement(parser, theme.GUI.Toolstrip.Delete);

                        // Each themeelement tag gets a fresh ThemeElement. It is kept only when
                        // the last named tag contains toolstrip, which covers both toolstrip and
                        // toolstrip-delete; after a toolbar tag, for example, the element is
                        // parsed and then dropped.
                        if(xmlTagName.equals("themeelement")) {
                            ThemeElement themeelem = new ThemeElement();
                            parseElement(parser, themeelem);
                            if(elementParent.contains("toolstrip"))
                                theme.GUI.Toolstrip.ThemeElements.add(themeelem);
                        }

                        // Skipping themeelement here lets consecutive themeelement siblings all
                        // see the same toolstrip parent, instead of the first one overwriting it.
                        if(!xmlTagName.equals("themeelement"))
                            elementParent = xmlTagName;

                        break;
                    // End tags leave elementParent alone, so a themeelement after a closed
                    // toolstrip block still attaches to the toolstrip if no other named tag came
                    // between.
                    case XmlPullParser.END_TAG:
                        parser.getName();
                        break;

                    default:
                        break;

                }
                // next() moves to the following event; text, comments and other events fall
                // through the default branch and are skipped.
                eventType = parser.next();
            }

        }catch(XmlPullParserException ex) {
            // Parse and I/O failures both become an unchecked RuntimeException without the
            // original exception attached, so callers see only the message; fields filled before
            // the failure keep their new values.
            throw new RuntimeException("Cannot parse XML");
        }catch(IOException io) {
            throw new RuntimeException("Cannot parse XML");
        }
        finally{
            // Closing in finally runs on success and on failure, so the resource parser is
            // released even when a RuntimeException is thrown above.
            parser.close();
        }
    }

    /**
     * Reads the attributes of the tag the parser is currently on, so it must be called while the
     * current event is START_TAG; it does not advance the parser. Only the ten recognized
     * attribute names are copied, each as a raw string, and any field whose attribute is absent
     * keeps its previous value.
     */
    public static void parseElement(XmlResourceParser parser, ThemeElement themeelem) {
        String value;
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String name = parser.getAttributeName(i).toLowerCase();
            value = parser.getAttributeValue(i);

            if (name.equals("drawable-normal"))
                themeelem.DrawableNormal = value;
            if (name.equals("drawable-focused"))
                themeelem.DrawableFocused = value;
            if (name.equals("drawable-pressed"))
                themeelem.DrawablePressed = value;

            // Landscape drawables are stored in their own fields, separate from the normal ones;
            // this method does not fill one set from the other.
            if (name.equals("drawable-landscape-normal"))
                themeelem.DrawableLandscapeNormal = value;
            if (name.equals("drawable-landscape-focused"))
                themeelem.DrawableLandscapeFocused = value;
            if (name.equals("drawable-landscape-pressed"))
                themeelem.DrawableLandscapePressed = value;

            if (name.equals("color-normal"))
                themeelem.ColorNormal = value;
            if (name.equals("color-focused"))
                themeelem.ColorFocused = value;
            if (name.equals("color-pressed"))
                themeelem.ColorPressed = value;

            // The type value is stored as given, with no check of its contents.
            if (name.equals("type"))
                themeelem.Type = value;
        }
    }
}
