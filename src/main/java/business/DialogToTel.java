/*
 * Shows a two-button dialog that names the hotline number from the tel string resource. Only the
 * positive button starts an intent; the negative one just cancels the dialog.
 */
package business;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.baichuansh.R;

/**
 * Asks whether to call the clinic's hotline; 确定 opens the dialer with its number.
 */
public class DialogToTel {
	public void showDialog(final Activity activity) {
		final String tel = activity.getString(R.string.tel);
		new AlertDialog.Builder(activity)
		.setTitle("拨打电话")
		.setMessage("是否拨打热线电话 " + tel + "？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				// ACTION_DIAL only fills the dialer with the number, so the user still places the
				// call and no call permission is needed.
				activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		}).show();
	}
}
