/*
 * Worker thread that sends one text per contact in list order and reports each step to a handler.
 * dataAccess must be called before start, since it loads the list, failure table and SmsManager
 * that run and beginSendAMsg read. Other threads steer it only through the pause and yieldSelf
 * flags, which run polls between messages. Each message is sent whole, with no splitting into
 * parts. It uses the same message protocol as VersionedSender: what -1 before each attempt, arg1 1
 * or 2 for success or failure, and a final arg1 3 report.
 */
package android.sms;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;

import java.util.ArrayList;

/* 短信发送类:
 * 扩展了Thread类
 * 用以实现短信发送，并比将要发送的短信显示出来
 */
public class Sender extends Thread{
	
	/* 接受短信发送结果的的常量 */
	public static final String SMS_RECEIVER_SEND_RESULT = "sms";
	
	/**
	 * Fetched in dataAccess, not in the constructor.
	 */
	SmsManager smsManager;
	Context context;
	
	/* 要发送的列表 */
	private ArrayList<Contactor> selectors;
	
	/* 当前处在队列中的位置 */
	private int curIndexToSend;
	
	/* 已经发送失败表 */
	private boolean[] isSendFailed;
	/**
	 * interval is in seconds; zero or less uses short fixed pauses.
	 */
	private int listLen, interval;
	
	Runner parent;
	Handler mHandler;
	
	/* 是否暂停, 是否结束 */
	private boolean isPause, isDead;
	
	public Sender(Runner runner, Context con, Handler handler) {

		context = con;
		curIndexToSend = 0;
		parent = runner;
		mHandler = handler;
		isPause = false;
		isDead = false;
	}
	
	public void dataAccess(ArrayList<Contactor> sels, int inv) {
		selectors = sels;
		listLen = selectors.size();
		isSendFailed = new boolean[listLen];
		
		smsManager = SmsManager.getDefault();
		
		isPause = false;
		isDead = false;
		
		/* 短信间隔, 不大于0 表示不间隔 */
		interval = inv;
		
		// All entries start true, so any message never reached counts as failed; only a completed
		// send clears its entry.
		for (int i=0;i<listLen;i++) {
			isSendFailed[i] = true;
		}
	}
	
	public void run() {
		
		/* 直到发送完毕或者被结束 */
		while (isDead == false && curIndexToSend < listLen) {
			/* 发送消息给Activity， 提醒主线程更新UI,显示正在发送
			 * what 为 -1 表示正在发送 
			 * arg2 是当前发送到队列中的第几个
			 */
			mHandler.sendMessage(Message.obtain(mHandler, -1, 4, curIndexToSend));
			/* 此过程用于暂停 或者唤醒 发送线程 */
			if (isPause) {
				// Polls every 100 ms until resumed or stopped.
				while (isPause && !isDead) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (isDead) /* 如果当前被设置为死亡，则退出 */
					break;
			}
			try {	
				/* 此过程只休眠一次 */
				if (!isPause) {
					// With interval 5 it waits 4 s here and 1 s after sending, about 5 s per
					// message; with interval 1 it waits 0 s here.
					if (interval > 0)
						Thread.sleep(interval*1000-1000);
					else
						Thread.sleep(100);
				}
				/* 向对方发送短信 */
				beginSendAMsg();
				/* arg1 为 1 表示发送成功, arg2 是当前发送到队列中的第几个 */
				mHandler.sendMessage(Message.obtain(mHandler, 0, 1, curIndexToSend));
				/* 第curIndexToSend短信已经发送成功 */
				isSendFailed[curIndexToSend] = false;
				curIndexToSend ++;	/* 更新 curIndexToSend */
				/* 在发送完成后，让发送线程休眠一会儿 */
				if (interval > 0)
					Thread.sleep(1000);
				else
					Thread.sleep(100);
				continue;
			} catch (Exception e) {     
				/* arg1 为 2 表示发送失败, arg2 是当前发送到队列中的第几个 */
				mHandler.sendMessage(Message.obtain(mHandler, 0, 2, curIndexToSend));
				
				// Any exception, including one from beginSendAMsg, counts as a failure of this
				// item, and the loop still moves to the next one.
				try {
					Thread.sleep(500);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				/* 发送失败时也要前进到下一条 */
				curIndexToSend ++;
			}
		}
		
		// Failed and unattempted entries are counted together: 10 contacts, 6 sent, 1 failed,
		// stopped at index 7 gives nFailed 4 and arg2 3.
		int nFailed = 0;
		for (int id = 0;id < listLen;id ++) {
			if (isSendFailed[id]) nFailed ++;
		}
		
		/* 第三个参数用以表示还有多少没有发送 */
		/* 第四个参数用以反映那些失败了,那些没有失败,那些是没有发送 */
		mHandler.sendMessage(Message.obtain(mHandler, nFailed,  3, (listLen - curIndexToSend), isSendFailed));
		
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/* 结束本线程 */
	public void yieldSelf() {
		isDead = true;
	}
	
	/* 暂停/继续  */
	public void pause() {
		isPause = true;
	}
	
	public void goOn() {
		isPause = false;
	}
	
	public void beginSendAMsg() {
		/* 选中号码 */
		String sentTO = selectors.get(curIndexToSend).getPhone();
		/* 短信要发送的内容 */
		String message = selectors.get(curIndexToSend).getMessage();
		
		/* 短信发出后, 会自动广播 pintent */
		Intent intent = new Intent(SMS_RECEIVER_SEND_RESULT);
		// Request code 0 and one action mean every call yields the same broadcast PendingIntent.
		PendingIntent pintent = PendingIntent.getBroadcast(context, 0, intent, 0);
		
		smsManager.sendTextMessage(sentTO, null, message, pintent, null);
	}
}
