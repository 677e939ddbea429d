/** Stand-in for the customer-service chat's chat window: an empty screen (there is no service here). */
package cn.xiaoneng.activity;

import android.app.Activity;

public class ChatActivity extends Activity {
}
