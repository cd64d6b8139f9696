// Stand-in for a support-library dialog list view (stubs/): AlertDialogController only holds one, so it adds nothing to ListView.
package androidx.appcompat.app;

import android.content.Context;
import android.widget.ListView;

public class AlertController$RecycleListView extends ListView {
    public AlertController$RecycleListView(Context context) {
        super(context);
    }
}
