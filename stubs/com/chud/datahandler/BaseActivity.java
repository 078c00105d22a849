// Stand-in for the outside library com.chud.datahandler, which no registry serves:
// MenuActivity extends BaseActivity, and this one is a plain Activity.
package com.chud.datahandler;

import android.app.Activity;

public class BaseActivity extends Activity {
}
