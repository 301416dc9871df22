/*
 * Shows a progress dialog for sending one SMS per selected contact, then starts a VersionedSender
 * thread that reports back through receiveHandler. The handler reacts to what -1 ("now sending")
 * and to arg1 1 (sent), 2 (failed) and 3 (finished), updating counters, labels and the progress
 * bar. On finish with nothing left unsent, the dialog stays open with its second button turned
 * into "完成". Otherwise it closes and forwards the totals to the caller's handler. The pause and
 * cancel buttons only toggle flags on the sender; the thread reaches the finish report on its own.
 */
package android.sms;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

public class SendProgressDialogBuilder extends AlertDialog.Builder{
    /* 总任务量, 成功条数，取消条数，失败条数 */
	private int total, success, canceled, failed;

	
	/* 控制按钮 */
	private Button pauseOrContinue, cancelOrFinish;
	/* 显示发送状态 */
	private TextView processTotal, processCur;
	private TextView dialogTotal, dialogSuccess, dialogCancel, dialogFailed;
	private ProgressBar sendProgressBar;
	
	/* 当前发送的位置, 取消的条数 */
	private int cur = 1, nCanceled;
	/* 外部句柄 */
	private Handler sendHandler;
	/* 已经发送失败表 */
    boolean[] isSendFailed;
	
	/**
	 * Created in the constructor before the sender starts, so the handler's setTitle and dismiss
	 * calls always find it.
	 */
	public android.app.AlertDialog dialog;
	private VersionedSender sender;
	
	/* 发送状态接受 */
	private Handler receiveHandler = new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what == -1) {
				// Position is derived from the counters: with 2 sent and 1 failed, cur is 4 and,
				// for a total of 10, the bar shows (4-1)/10*100 = 30.
				cur = (success + canceled + failed + 1);
				sendProgressBar.setProgress((int) ((cur - 1) * 1.0 / total * 100));
				processCur.setText("" + cur);
			} else {
				switch (msg.arg1) {
				case 1:
					success ++;
					dialogSuccess.setText("" + success);
					break;
				case 2:
					failed ++;
					dialogFailed.setText("" + failed);
					break;
				case 3:					
					sendProgressBar.setProgress(100);
					processTotal.setText("/ " + total);
					// arg2 is the number never attempted and obj is the sender's table, where true
					// marks a failed or unattempted entry.
					isSendFailed = (boolean[]) msg.obj;
					nCanceled = msg.arg2;
					// The finish message carries the failure count in what, which is never
					// negative, so it always takes this branch rather than the -1 one.
					if (nCanceled == 0) {
						pauseOrContinue.setEnabled(false);
						dialog.setTitle("发送完成");
						cancelOrFinish.setText("完成");
					} else {
						dialog.dismiss();
						sender.yieldSelf();
						sendResultMessageToCaller();
					}
					break;
				}
			}
		};
	};
	
	/**
	 * inv is handed unchanged to the sender as its interval in seconds.
	 */
	public SendProgressDialogBuilder(Runner runner, Context con, ArrayList<Contactor> sels, int inv, Handler mHandler) {
		
		super(con);
		
		/* 外部句柄 */
		sendHandler = mHandler;
		/* 待发短信数 */
		total = sels.size();
		LayoutInflater  mInflater = LayoutInflater.from(con);
    	View v = mInflater.inflate(R.layout.sendprocessdialog, null);
    	setView(v);
    	
    	processTotal = (TextView)v.findViewById(R.id.processTotal);
    	processCur = (TextView)v.findViewById(R.id.processCur);
    	dialogTotal = (TextView)v.findViewById(R.id.dialogTotal);
    	dialogSuccess = (TextView)v.findViewById(R.id.dialogSuccess);
    	dialogCancel = (TextView)v.findViewById(R.id.dialogCancel);
    	dialogFailed = (TextView)v.findViewById(R.id.dialogFailed);
    	sendProgressBar = (ProgressBar)v.findViewById(R.id.sendProcessBar);

    	pauseOrContinue = (Button)v.findViewById(R.id.pause_continue);
    	cancelOrFinish = (Button)v.findViewById(R.id.cancel_finish);
    	
    	// Must follow the view lookups above, since it writes into those views.
    	initUI();
    	pauseOrContinue.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The button's label is the only pause state here, so the labels set in initUI and
				// below double as that state.
				if (pauseOrContinue.getText().equals("暂停")) {
					sender.pause();
					pauseOrContinue.setText("继续");
				} else {
					sender.goOn();
					pauseOrContinue.setText("暂停");
				}
			}
		});
    	cancelOrFinish.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Cancel only stops the thread; the dialog closes when its finish report arrives,
				// or stays open as completed if the last message was already done.
				if (cancelOrFinish.getText().equals("取消")) {
					sender.yieldSelf();
				} else {
					dialog.dismiss();
					sendResultMessageToCaller();
				}
			}
		});
    	
    	setTitle("正在发送...");
    	// Only the buttons close it, so the result always reaches the caller.
    	setCancelable(false);
    	
		dialog = create();
		dialog.show();
		
		// dataAccess must come before start, because run reads the list length and failure table
		// it sets up.
		sender = VersionedSender.newInstance(runner, con, receiveHandler);
		sender.dataAccess(sels, inv);
		sender.start();
	}
	
	private void initUI() {
		processTotal.setText("/ " + total + " ...");
		// cur starts at 1, so the label reads 0 before the first report.
		processCur.setText("" + (cur - 1));
		dialogTotal.setText("" + total);
		dialogSuccess.setText("" + success);
		dialogCancel.setText("" + canceled);
		dialogFailed.setText("" + failed);
		pauseOrContinue.setText("暂停");
		cancelOrFinish.setText("取消");
	}
	
	/**
	 * For 10 contacts with 6 sent, 1 failed and 3 left after cancelling, this sends what 6, arg1
	 * 3, arg2 1.
	 */
	private void sendResultMessageToCaller() {
		/* 消息的第一个 参数表示 发送成功的条数 */
		sendHandler.sendMessage(Message.obtain(sendHandler, success, nCanceled, failed, isSendFailed));
	}
}
