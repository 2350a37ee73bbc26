/*
 * Sends a stored-value request URL to a server and reports the outcome. start shows a wait dialog
 * and fetches the URL in a GetUrlContentTask, which hands the response body back to
 * taskCompletionResult. The body is read as JSON with an int result and a string msg. The msg is
 * shown in an alert, any registered purchase listener is notified, and the wait dialog is then
 * closed.
 */
package piwi.tw.inappbilling.ingame;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import piwi.tw.inappbilling.util.GetUrlContentTask;
import piwi.tw.inappbilling.util.ITaskDelegate;
import piwi.tw.inappbilling.util.UIHandler;
import piwi.tw.inappbilling.util.WaitDialog;
import piwi.tw.inappbilling.util.exception.InAppBillingException;

public class InGameServerSideResult implements ITaskDelegate {
	private String _url;
	private Activity _caller;
	
	public InGameServerSideResult(Activity context, String url) {
		_url = url;
		_caller = context;
	}
	
	public void start() {
		WaitDialog.createInstance().show(_caller, "儲值中", "請稍後");		
		GetUrlContentTask urlTask = new GetUrlContentTask(_caller, this);
		urlTask.execute(new String[]{_url, null, null});
	}
	@Override
	public void taskCompletionResult(String result) {
		try {
			JSONObject json = new JSONObject(result);
			int iresult = json.getInt("result");
			String smsg = json.getString("msg");
			// A result of 1 passes true to the alert, and any other value passes false.
			if (iresult == 1) {
				UIHandler.startAlert(_caller, "卡號儲值", smsg, true);
			} else {
				UIHandler.startAlert(_caller, "卡號儲值", smsg, false);
			}
			if (PiwiBillingMainActivity.getPurchaseNofifyEvent() != null)
				PiwiBillingMainActivity.getPurchaseNofifyEvent().afterPurchase();
			WaitDialog.createInstance().close();
		}
		catch (JSONException e) {
			InAppBillingException.process(_caller, "InGameServerSideResult", e.getLocalizedMessage());
		}
	}

}
