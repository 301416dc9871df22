/*
 * Tests the send tab as a user meets it: tab labels, the contact list shown with nicknames,
 * picking a group, typing text with the [称谓] placeholder, the limits of 50 characters and 5
 * recipients, selection by tap, select all and invert, and the send run with its interval,
 * progress dialog and the history it leaves. Sends go through Robolectric's SmsManager shadow, and
 * AppTest.send() collects what it records until the dialog shows 完成. Many checks wait with
 * Start.idleUntil, because contacts load and messages go out while the app's own threads work and
 * report back through the main looper.
 */
package android.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;
import host.Start;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class SendTabTest extends AppTest {
	@Test
	public void startShowsTabsContactsWithNicknamesTipAndBanner() {
		launch();
		TabWidget tabs = runner.getTabHost().getTabWidget();
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			labels.add(((TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title)).getText().toString());
		}
		// Tab 3 is help and tab 4 registration, which other tests switch to by index.
		assertEquals(Arrays.asList("群发短信", "系统设置", "发送记录", "使用帮助", "用户注册"), labels);
		assertEquals("所有联系人", text(R.id.button_group));
		// Only contacts with a phone and a nickname are listed, as name (nickname); 王芳 and 陈静 are
		// left out.
		assertEquals(Arrays.asList("Bob (Bobby)", "张伟 (张总)", "李娜 (娜姐)"), rows(R.id.list_view, "ItemTitle"));
		assertEquals("/ 3", text(R.id.maxselectedview));
		assertEquals("温馨提示", shadowOf(dialog()).getTitle());
		assertEquals(1, ((LinearLayout) view(R.id.AdLinearLayout)).getChildCount());
	}

	@Test
	public void groupChoiceListsItsMembersWithNicknamesByName() {
		launch();
		click(R.id.button_group);
		assertEquals("选择联系人分组", shadowOf(dialog()).getTitle());
		// 同事 is picked, and a message typed while its contacts are still being read
		((ListView) dialog().findViewById(R.id.list_group)).performItemClick(null, 1, 1);
		// Only one task runs, so the text typed below lands while 同事 is loading, and the rows that
		// arrive must still take it.
		shadowOf(Looper.getMainLooper()).runOneTask();
		((MyEditText) view(R.id.MSGContent)).setText("hi");
		Start.idleUntil(() -> rows(R.id.list_view, "ItemTitle").size() == 2);
		assertEquals("同事", text(R.id.button_group));
		assertEquals(Arrays.asList("Bob (Bobby)", "张伟 (张总)"), rows(R.id.list_view, "ItemTitle"));
		// Each row shows 内容： plus that contact's own text.
		assertEquals(Arrays.asList("内容：hi", "内容：hi"), rows(R.id.list_view, "ItemText"));
		click(R.id.button_group);
		// choose() matches the renamed group title.
		choose("系统分组：Friends");
		Start.idleUntil(() -> rows(R.id.list_view, "ItemTitle").equals(Arrays.asList("Bob (Bobby)", "李娜 (娜姐)")));
	}

	@Test
	public void messageRowsShowEachContactsOwnText() {
		launch();
		MyEditText msg = view(R.id.MSGContent);
		msg.setText("您好");
		assertEquals(Arrays.asList("内容：您好", "内容：您好", "内容：您好"), rows(R.id.list_view, "ItemText"));
		msg.setSelection(0);
		click(R.id.nickname);
		// With the cursor at 0 the placeholder goes in front.
		assertEquals("[称谓]您好", msg.getText().toString());
		// Each row swaps [称谓] for that contact's nickname.
		assertEquals(Arrays.asList("内容：Bobby您好", "内容：张总您好", "内容：娜姐您好"), rows(R.id.list_view, "ItemText"));
		// The count leaves the placeholder out, so [称谓]您好 counts 2.
		assertEquals("2", text(R.id.curwordslenview));
		// One delete next to the placeholder removes all of it, and rows go back to the plain
		// text.
		msg.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		assertEquals("您好", msg.getText().toString());
		assertEquals(Arrays.asList("内容：您好", "内容：您好", "内容：您好"), rows(R.id.list_view, "ItemText"));
		click(R.id.clearMSG);
		assertEquals("", msg.getText().toString());
		assertEquals("0", text(R.id.curwordslenview));
	}

	@Test
	public void fiftyFirstCharacterLeadsToRegistration() {
		launch();
		MyEditText msg = view(R.id.MSGContent);
		click(R.id.nickname);
		// Fifty digits plus the placeholder count 50, the limit.
		msg.append("12345678901234567890123456789012345678901234567890");
		assertEquals("50", text(R.id.curwordslenview));
		msg.append("x");
		idle();
		// One more character keeps the count at 50 and a dialog points to registration; its
		// neutral button opens tab 4.
		assertEquals("50", text(R.id.curwordslenview));
		assertEquals("字数已达免费版上限，请进入注册页面注册！", dialogText());
		press(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(4, runner.getTabHost().getCurrentTab());
	}

	@Test
	public void wordLimitHoldsAfterTheSendListIsRefreshed() {
		launch();
		// Saving nicknames reloads the send list; the 50 limit must still hold for text typed
		// after that.
		click(R.id.saveNickname);
		Start.idleUntil(() -> rows(R.id.list_view, "ItemTitle").size() == 3);
		((MyEditText) view(R.id.MSGContent)).append("123456789012345678901234567890123456789012345678901");
		idle();
		assertEquals("50", text(R.id.curwordslenview));
	}

	@Test
	public void tapSelectAllAndInvertCountTheRecipients() {
		launch();
		ListView list = view(R.id.list_view);
		clickRow(list, 1);
		// img2 marks a selected row and img4 an unselected one, as the counts show.
		assertEquals(Arrays.asList(R.drawable.img4, R.drawable.img2, R.drawable.img4), rows(R.id.list_view, "ItemImage"));
		assertEquals("1", text(R.id.curselectedlenview));
		// Invert flips each row, leaving two selected.
		click(R.id.reverseSelected);
		assertEquals(Arrays.asList(R.drawable.img2, R.drawable.img4, R.drawable.img2), rows(R.id.list_view, "ItemImage"));
		assertEquals("2", text(R.id.curselectedlenview));
		click(R.id.selectAll);
		assertEquals("3", text(R.id.curselectedlenview));
		// Tapping a selected row unselects it.
		clickRow(list, 0);
		assertEquals(Arrays.asList(R.drawable.img4, R.drawable.img2, R.drawable.img2), rows(R.id.list_view, "ItemImage"));
		assertEquals("2", text(R.id.curselectedlenview));
	}

	@Test
	public void sixthRecipientIsRefusedInTheFreeVersion() {
		// Three more contacts make six rows: Bob, Extra1 to Extra3, 张伟, 李娜.
		for (int i = 1; i <= 3; i++) Start.contact(resolver, "Extra" + i, "1390000000" + i, "E" + i);
		launch();
		// Select all stops at five, leaving row 5 unselected.
		click(R.id.selectAll);
		assertEquals("5", text(R.id.curselectedlenview));
		assertEquals(R.drawable.img4, rows(R.id.list_view, "ItemImage").get(5));
		// A sixth tap is refused with a dialog and the count stays 5; its positive button opens
		// registration.
		clickRow(view(R.id.list_view), 5);
		assertEquals("所选人数已达免费版上限，请进入注册页面注册！", dialogText());
		assertEquals("5", text(R.id.curselectedlenview));
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(4, runner.getTabHost().getCurrentTab());
	}

	@Test
	public void sendNeedsRecipientsAndText() {
		launch();
		click(R.id.preview);
		// With no recipient, send is refused first; with a recipient but no text it is refused on
		// the empty text.
		assertEquals("未选中任何联系人！", dialogText());
		clickRow(view(R.id.list_view), 0);
		click(R.id.preview);
		assertEquals("发送内容为空！", dialogText());
	}

	@Test
	public void chosenIntervalIsShownAndWaitedBetweenMessages() {
		launch();
		// The interval starts at 2 s.
		assertEquals("2 秒", text(R.id.sendIntervalViewID));
		click(R.id.sendIntervalViewID);
		assertEquals("选择单条发送时间间隔", shadowOf(dialog()).getTitle());
		choose("4 秒");
		assertEquals("4 秒", text(R.id.sendIntervalViewID));
		((MyEditText) view(R.id.MSGContent)).setText("hi");
		clickRow(view(R.id.list_view), 0);
		clickRow(view(R.id.list_view), 1);
		long start = System.currentTimeMillis();
		send();
		assertTrue(System.currentTimeMillis() - start >= 7000);
	}

	@Test
	public void sendGivesEachRecipientItsOwnTextAndSavesTheHistory() {
		launch();
		MyEditText msg = view(R.id.MSGContent);
		msg.setText("，新年快乐");
		msg.setSelection(0);
		// The placeholder goes before the comma, giving each recipient nickname，新年快乐.
		click(R.id.nickname);
		click(R.id.selectAll);
		AlertDialog progress = send();
		// Back does not close the progress dialog while it is showing.
		progress.onBackPressed();
		assertTrue(progress.isShowing());
		// Messages go out in list order, each with that recipient's nickname.
		assertEquals(Arrays.asList("13800000005:Bobby，新年快乐", "13800000001:张总，新年快乐", "13800000002:娜姐，新年快乐"), sent);
		assertEquals("3", ((TextView) progress.findViewById(R.id.dialogSuccess)).getText().toString());
		progress.findViewById(R.id.cancel_finish).performClick();
		idle();
		assertFalse(progress.isShowing());
		List<Object> history = rows(R.id.history_list, "sendGroupName");
		assertEquals("发送组别： 所有联系人 (3人接收)", history.get(0));
		// History keeps the text with its placeholder, not any recipient's version.
		assertEquals("信息内容：\n[称谓]，新年快乐", rows(R.id.history_list, "MSGContent").get(0));
		// After 完成 the send list reloads with no row selected.
		Start.idleUntil(() -> rows(R.id.list_view, "ItemTitle").size() == 3);
		assertEquals("0", text(R.id.curselectedlenview));
	}

	@Test
	public void textLongerThanOneMessageGoesOutInParts() {
		// This nickname makes the finished text longer than one SMS, so it goes out as two parts;
		// Amy sorts first, so she is row 0.
		String nickname = "亲爱的老同学亲爱的老同学亲爱的老同学亲爱的老同学亲爱的老同学";
		Start.contact(resolver, "Amy", "13900000009", nickname);
		launch();
		MyEditText msg = view(R.id.MSGContent);
		click(R.id.nickname);
		msg.append("祝你新年快乐，万事如意，身体健康，工作顺利，阖家幸福，心想事成！祝你新年快乐，万事如意！");
		clickRow(view(R.id.list_view), 0);
		send();
		assertEquals(2, sent.size());
		// Each entry is phone:text; dropping the 12 characters of 13900000009: from the second and
		// joining gives the whole personalised text.
		assertEquals("13900000009:" + msg.getReplacedMSG(nickname), sent.get(0) + sent.get(1).substring(12));
	}

	@Test
	public void failedAndUnsentRowsAreMarkedWhenSendingStops() {
		// Amy's phone is empty, so her send fails, and as she sorts first it is the first one
		// tried.
		Start.contact(resolver, "Amy", "", "阿美");
		launch();
		((MyEditText) view(R.id.MSGContent)).setText("hi");
		click(R.id.selectAll);
		click(R.id.preview);
		AlertDialog progress = dialog();
		Start.idleUntil(() -> "1".equals(((TextView) progress.findViewById(R.id.dialogFailed)).getText().toString()));
		// The label turning to 继续 shows the pause took hold before cancel ends the run.
		progress.findViewById(R.id.pause_continue).performClick();
		assertEquals("继续", ((TextView) progress.findViewById(R.id.pause_continue)).getText().toString());
		progress.findViewById(R.id.cancel_finish).performClick();
		Start.idleUntil(() -> !progress.isShowing());
		assertEquals(Arrays.asList("Amy (阿美)", "Bob (Bobby)", "张伟 (张总)", "李娜 (娜姐)"), rows(R.id.list_view, "ItemTitle"));
		// The failed row gets the failed icon and each unsent row the pause icon.
		assertEquals(Arrays.asList(R.drawable.failed, R.drawable.pause, R.drawable.pause, R.drawable.pause),
				rows(R.id.list_view, "ItemImage"));
		// A cancelled run leaves no history record.
		assertTrue(rows(R.id.history_list, "sendGroupName").isEmpty());
	}
}
