package style2;

import android.app.Activity;

/**
 * Main screen of the ZTE_MTS theme.
 */
public class Style2Act extends Activity {
}
