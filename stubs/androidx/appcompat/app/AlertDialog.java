// Stand-in for androidx.appcompat (AlertDialog): not the real library.
// The project only declares a field of this type; it is a plain android.app.AlertDialog.
package androidx.appcompat.app;

import android.content.Context;

public class AlertDialog extends android.app.AlertDialog {
    protected AlertDialog(Context context) {
        super(context);
    }
}
