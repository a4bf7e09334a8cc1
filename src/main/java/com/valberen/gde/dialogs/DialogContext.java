/*
 * Shows a themed context menu for the application's current context item, offering only the
 * actions that item supports. onCreate reads the item once and shows or hides each button by its
 * Id, its container and its type. Properties and the two sort buttons open another dialog, with
 * the sort ones passing extra_type parent or item. Uninstall hands the item's package to the
 * system delete action. Each of these then finishes this menu so it does not stay behind the next
 * screen.
 */
package com.valberen.gde.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valberen.gde.GDEApplication;
import com.valberen.gde.R;
import com.valberen.gde.data.types.AppWidgetItem;
import com.valberen.gde.data.types.ApplicationItem;
import com.valberen.gde.data.types.BaseItem;
import com.valberen.gde.data.types.GDEWidgets.AppDockWidget;
import com.valberen.gde.data.types.UserFolderItem;
import com.valberen.gde.resources.ThemeHandler;

public class DialogContext extends Activity {

    public static final String EXTRA_GDEITEM = "extra_gdeitem";

    /**
     * Stays empty unless the item is an application or app widget with a package name; an empty
     * value hides the uninstall button.
     */
    private String mPackageName = "";

    private BaseItem mContextItem;

    private Button btnClose;
    private Button btnProperties;
    private Button btnSortParent;
    private Button btnSort;
    private Button btnUninstall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before any button is set up, since every visibility rule below depends on this
        // item's Id, Container and type.
        mContextItem = GDEApplication.getInstance().getContextItem();

        setContentView(R.layout.dialog_context);

        Button dialogTitle = (Button) findViewById(R.id.dialogTitle);
        // Title and content take the selected theme's folder title and folder content styling.
        dialogTitle.setBackgroundDrawable(ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Global.Folder.FolderTitle.DrawableNormal, true));
        dialogTitle.setTextColor(ThemeHandler.getColor(ThemeHandler.SELECTED_THEME.Global.Folder.FolderTitle.ColorNormal));

        LinearLayout dialogContent = (LinearLayout) findViewById(R.id.dialogContent);
        dialogContent.setBackgroundDrawable(ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Global.Folder.FolderContent.DrawableNormal, false));

        btnClose = (Button) findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        btnProperties = (Button) findViewById(R.id.btnProperties);
        // An Id of 0 hides Properties; any other Id opens DialogProperties.
        if (mContextItem.Id != 0) {
            btnProperties.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intentProperties = new Intent(DialogContext.this.getApplicationContext(), DialogProperties.class);
                    DialogContext.this.startActivity(intentProperties);
                    finish();
                }
            });
        } else {
            btnProperties.setVisibility(View.GONE);
        }

        // SORT PARENT

        btnSortParent = (Button) findViewById(R.id.btnSortParent);
        // Sorting the parent is offered only for items that are off the desktop and have a
        // non-zero Id.
        if (mContextItem.Container.equals(BaseItem.ContainerType.Desktop) || mContextItem.Id == 0)
            btnSortParent.setVisibility(View.GONE);
        else {
            btnSortParent.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intentSort = new Intent(DialogContext.this.getApplicationContext(), DialogSort.class);
                    intentSort.putExtra("extra_type", "parent");
                    DialogContext.this.startActivity(intentSort);

                    finish();
                }
            });
        }

        // SORT ITEM

        btnSort = (Button) findViewById(R.id.btnSort);
        // Only UserFolderItem and AppDockWidget items keep this button, which asks DialogSort to
        // sort the item itself.
        if (mContextItem instanceof UserFolderItem || mContextItem instanceof AppDockWidget) {
            btnSort.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intentSort = new Intent(DialogContext.this.getApplicationContext(), DialogSort.class);
                    intentSort.putExtra("extra_type", "item");
                    DialogContext.this.startActivity(intentSort);

                    finish();
                }
            });
        } else {
            btnSort.setVisibility(View.GONE);
        }

        // UNINSTALL

        btnUninstall = (Button) findViewById(R.id.btnUninstall);
        // Applications and app widgets supply the package name; when it ends up empty, the button
        // is hidden just as for other item types.
        if (mContextItem instanceof ApplicationItem || mContextItem instanceof AppWidgetItem) {

        	if (mContextItem instanceof ApplicationItem) {
                ApplicationItem app = (ApplicationItem) mContextItem;
                mPackageName = app.PackageName;
            }

            if (mContextItem instanceof AppWidgetItem) {
                AppWidgetItem widget = (AppWidgetItem) mContextItem;
                mPackageName = widget.PackageName;
            }


            if (mPackageName.length() > 0) {
                btnUninstall.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // A package-scheme URI, e.g. package:com.example.app, names the package
                        // that ACTION_DELETE asks the system to uninstall.
                        Uri uninstallUri = Uri.fromParts("package", mPackageName, null);
                        Intent intent = new Intent(Intent.ACTION_DELETE, uninstallUri);
                        DialogContext.this.startActivity(intent);

                        finish();
                    }
                });
            } else {
                btnUninstall.setVisibility(View.GONE);
            }
        } else {
            btnUninstall.setVisibility(View.GONE);
        }
    }
}
