// Stand-in for the Alipay SDK's web payment screen: a plain empty Activity (billing is not reachable here).
package com.alipay.sdk.app;

import android.app.Activity;

public class H5PayActivity extends Activity {
}
