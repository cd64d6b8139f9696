package dialog;

import android.app.Activity;

/** Base of the app's plain (non-web) screens, such as the QR scanning screen. */
public class BaseActivity extends Activity {
}
