/** Stand-in for the customer-service chat's chat window (never opened: there is no service here). */
package cn.xiaoneng.activity;

import android.app.Activity;

public class ChatActivity extends Activity {
}
