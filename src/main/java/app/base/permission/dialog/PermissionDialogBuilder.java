/*
 * Extends the platform AlertDialog.Builder with setTitleAndView, which sets the title and a custom
 * content view in one call.
 */
package app.base.permission.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

public class PermissionDialogBuilder extends AlertDialog.Builder {
    public PermissionDialogBuilder(Context context) {
        super(context);
    }

    public void setTitleAndView(CharSequence title, View view) {
        setTitle(title);
        setView(view);
    }
}
