package unnamed;

import android.app.Activity;

/**
 * The base of every screen; adds nothing to Activity.
 */
public class BaseActivity extends Activity {
}
