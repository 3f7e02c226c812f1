/*
 * Stand-in for the login screen of Aliyun's one-tap login SDK (a sign-in service, not served here):
 * a plain activity, so the login-page library can follow its lifecycle.
 */
package com.mobile.auth.gatewayauth;

import android.app.Activity;

public class LoginAuthActivity extends Activity {
}
