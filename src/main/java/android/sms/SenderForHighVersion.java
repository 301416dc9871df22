/*
 * VersionedSender subclass chosen when the SDK level is above 3, sending through
 * android.telephony.SmsManager. Each contact's text is split with divideMessage, and every part
 * goes out as its own message with a 500 ms pause between parts. The shared result PendingIntent
 * is attached to each part.
 */
package android.sms;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.SmsManager;

import java.util.ArrayList;

public class SenderForHighVersion extends VersionedSender{
	protected SmsManager smsManager;
	
	/**
	 * The SmsManager is fetched here because the base dataAccess does not set one.
	 */
	public SenderForHighVersion(Runner runner, Context con, Handler handler) {
		context = con;
		curIndexToSend = 0;
		parent = runner;
		mHandler = handler;
		isPause = false;
		isDead = false;
		
		smsManager = SmsManager.getDefault();
	}

	@Override
	public void beginSendAMsg() {
		/* 选中号码 */
		String sentTO = selectors.get(curIndexToSend).getPhone();
		
		/* 短信要发送的内容 */
		String message = selectors.get(curIndexToSend).getMessage();
		ArrayList<String> divideMsg = smsManager.divideMessage(message);
		/* 短信发出后, 会自动广播 pintent */
		Intent intent = new Intent(SMS_RECEIVER_SEND_RESULT);
		PendingIntent pintent = PendingIntent.getBroadcast(context, 0, intent, 0);
		
		// An interrupted pause is printed and the loop carries on, so the remaining parts are
		// still sent.
		for(int i=0; i<divideMsg.size(); i++) {
			smsManager.sendTextMessage(sentTO, null, divideMsg.get(i), pintent, null);
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
