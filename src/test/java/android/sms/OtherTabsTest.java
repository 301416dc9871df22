/*
 * Drives the running app through its history, settings, registration, help and menu tabs and
 * through the exit and first-run dialogs, each test working over the address book that AppTest's
 * setup prepared. Several tests call launch() again to make a new Runner over the same data, which
 * checks what lasts past a restart: history rows, a cleared history and the never-again choice for
 * the tip. The helpers sendAndFinish and editNickname each chain the base class's click, row and
 * dialog helpers into one user action. The notes helper reads the contacts provider directly to
 * check what the settings tab wrote back.
 */
package android.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import host.Start;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OtherTabsTest extends AppTest {
	@Test
	public void historyListsRecordsNewestFirstShowsReceiversAndClears() {
		launch();
		// Row 0 of the start send list is Bob; the second record also has one receiver, so the
		// first send's selection is not carried over.
		sendAndFinish("第一条", 0);
		sendAndFinish("第二条", 1);
		// A fresh Runner reads history back from the database, so these rows show the records were
		// stored, newest first.
		launch();
		assertEquals(Arrays.asList("信息内容：\n第二条", "信息内容：\n第一条"), rows(R.id.history_list, "MSGContent"));
		assertEquals("发送组别： 所有联系人 (1人接收)", rows(R.id.history_list, "sendGroupName").get(0));
		// Only the leading digits of the year are checked, since the time is the clock at run
		// time.
		assertTrue(rows(R.id.history_list, "sendDateTime").get(0).toString().startsWith("发送时间： 20"));
		// Row 1 is the older record, the one sent to Bob; tapping it turns the same list into one
		// row per receiver, reusing the three keys for name, phone and full text.
		clickRow(view(R.id.history_list), 1);
		assertEquals(Arrays.asList("接收人： Bob"), rows(R.id.history_list, "sendGroupName"));
		assertEquals(Arrays.asList("手机号： 13800000005"), rows(R.id.history_list, "sendDateTime"));
		assertEquals(Arrays.asList("详细内容：\n第一条"), rows(R.id.history_list, "MSGContent"));
		assertEquals("返回预览", text(R.id.returnBack));
		// In detail view this button goes back to the record list; in list view the same button
		// asks to clear.
		click(R.id.returnBack);
		assertEquals("清空发送记录", text(R.id.returnBack));
		assertEquals(2, rows(R.id.history_list, "MSGContent").size());
		click(R.id.returnBack);
		assertEquals("如果清空，所有的记录将彻底丢失，确定要清空发送记录吗？", dialogText());
		press(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(rows(R.id.history_list, "MSGContent").isEmpty());
		// The relaunch checks that the clear reached the database and not just the list.
		launch();
		assertTrue(rows(R.id.history_list, "MSGContent").isEmpty());
	}

	@Test
	public void nicknameEditedInSettingsIsSavedAndReachesTheSendList() {
		launch();
		// Settings lists contacts with a phone, by name with Latin first; 陈静 has no phone and is
		// absent, while 王芳 shows with an empty nickname.
		assertEquals(Arrays.asList("Bob", "张伟", "李娜", "王芳"), rows(R.id.modifyNickName, "NameLabel"));
		assertEquals(Arrays.asList("Bobby", "张总", "娜姐", ""), rows(R.id.modifyNickName, "EditableNickname"));
		// Edits show in the list at once and reach the provider's note rows before save is
		// pressed, as notes() shows below.
		editNickname(3, "芳芳");
		editNickname(1, "伟哥");
		assertEquals(Arrays.asList("Bobby", "伟哥", "娜姐", "芳芳"), rows(R.id.modifyNickName, "EditableNickname"));
		// In insertion order: 张伟, 李娜, 王芳, Bob, 陈静; 王芳 had no note row, so editing her empty
		// nickname added one.
		assertEquals(Arrays.asList("伟哥", "娜姐", "芳芳", "Bobby", "静静"), notes());
		click(R.id.saveNickname);
		// Saving refreshes the send list while the app's threads work, so the test waits; 王芳 now
		// has a nickname and joins the three rows shown at start.
		Start.idleUntil(() -> rows(R.id.list_view, "ItemTitle").size() == 4);
		assertEquals(Arrays.asList("Bob (Bobby)", "张伟 (伟哥)", "李娜 (娜姐)", "王芳 (芳芳)"), rows(R.id.list_view, "ItemTitle"));
		click(R.id.editNicknameGroup);
		// 同事 is picked: while its contacts are read, no stale row is left to tap
		((ListView) dialog().findViewById(R.id.list_group)).performItemClick(null, 1, 1);
		// Only one main-looper task runs, so the check below sees the list before the group's
		// contacts arrive.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertTrue(rows(R.id.modifyNickName, "NameLabel").isEmpty());
		// Settings lists group members whether or not they have a nickname.
		Start.idleUntil(() -> rows(R.id.modifyNickName, "NameLabel").equals(Arrays.asList("Bob", "张伟", "王芳")));
		assertEquals("同事", text(R.id.editNicknameGroup));
	}

	@Test
	public void wrongOrEmptyCodeIsRefusedAndClearEmptiesTheField() {
		launch();
		// A fresh run reports itself unregistered, and the machine code shown is the device id
		// Start set on the telephony shadow.
		assertTrue(text(R.id.sysinfo).startsWith("版本：Ver 1.5.2\n注册状态：未注册\n"));
		assertTrue(text(R.id.sysinfo).contains("机器码：" + Start.MACHINE_CODE));
		EditText code = view(R.id.registercode);
		// A code of 32 hex digits and an empty code are both refused with the same message.
		for (String wrong : new String[] {"0123456789abcdef0123456789abcdef", ""}) {
			code.setText(wrong);
			click(R.id.submitcode);
			assertEquals("注册失败，请输入正确的注册码！", dialogText());
		}
		// A refused code is not stored: the saved serial is still empty.
		assertEquals("", new HistoryManager(new Handler(), runner).querySerialNumber());
		code.setText("123");
		click(R.id.clearcode);
		assertEquals("", code.getText().toString());
	}

	@Test
	public void optionsMenuOpensEachTabOffersAndExit() {
		launch();
		RoboMenu menu = new RoboMenu(runner);
		runner.onCreateOptionsMenu(menu);
		// Seven items: the five tab items below plus item_f and item_g.
		assertEquals(7, menu.size());
		int[] tabs = {R.id.item_a, R.id.item_b, R.id.item_c, R.id.item_d, R.id.item_e};
		// Walking from the last tab to the first makes each step a real change of tab, since tab 0
		// is current at start.
		for (int i = tabs.length - 1; i >= 0; i--) {
			assertTrue(runner.onOptionsItemSelected(menu.findItem(tabs[i])));
			assertEquals(i, runner.getTabHost().getCurrentTab());
		}
		runner.onOptionsItemSelected(menu.findItem(R.id.item_g));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("精品推荐"));
		runner.onOptionsItemSelected(menu.findItem(R.id.item_f));
		assertEquals("确定要退出程序吗？", dialogText());
		// The neutral button on the exit question finishes the activity.
		press(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(runner.isFinishing());
	}

	@Test
	public void backKeyAsksBeforeExit() {
		launch();
		// A full down and up of the back key raises the exit question; the negative button keeps
		// the app running.
		runner.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		runner.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("确定要退出程序吗？", dialogText());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(runner.isFinishing());
		runner.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		press(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(runner.isFinishing());
	}

	@Test
	public void helpTabShowsItsPage() {
		launch();
		// Tab 3 is 使用帮助; its page widget_layout_red shows while widget_layout_Blue stays gone.
		runner.getTabHost().setCurrentTab(3);
		ScrollView page = view(R.id.widget_layout_red);
		assertEquals(View.VISIBLE, page.getVisibility());
		assertEquals(View.GONE, view(R.id.widget_layout_Blue).getVisibility());
		assertTrue(((TextView) page.getChildAt(0)).getText().toString().startsWith("使用帮助："));
	}

	@Test
	public void firstRunTipShowsUntilNeverAgainIsPressed() {
		launch();
		// The negative button closes the tip for this run only, so the next launch shows it again.
		press(DialogInterface.BUTTON_NEGATIVE);
		launch();
		assertEquals("温馨提示", shadowOf(dialog()).getTitle());
		// The neutral button is the never-again choice.
		press(DialogInterface.BUTTON_NEUTRAL);
		// Resetting drops the dialogs recorded so far, so the loop below sees only those the last
		// launch showed.
		ShadowDialog.reset();
		launch();
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse("温馨提示".equals(shadowOf(shown).getTitle()));
		}
	}

	/**
	 * Types the text, taps one send-list row by its index as the list stands, sends, and presses
	 * 完成 once the run is over.
	 */
	private void sendAndFinish(String text, int row) {
		((MyEditText) view(R.id.MSGContent)).setText(text);
		clickRow(view(R.id.list_view), row);
		send().findViewById(R.id.cancel_finish).performClick();
		idle();
	}

	/**
	 * Opens the nickname dialog for one settings row, which is titled with that row's name, types
	 * the nickname and confirms with the positive button.
	 */
	private void editNickname(int row, String nickname) {
		clickRow(view(R.id.modifyNickName), row);
		assertEquals(rows(R.id.modifyNickName, "NameLabel").get(row), shadowOf(dialog()).getTitle());
		((EditText) dialog().findViewById(R.id.editText1)).setText(nickname);
		press(DialogInterface.BUTTON_POSITIVE);
	}

	/** The note rows in the contacts provider, by contact. */
	private List<String> notes() {
		// Reads the provider directly, not through the app, so the list shows what the app wrote.
		List<String> notes = new ArrayList<>();
		try (Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, new String[] {"data1"},
				"mimetype = ?", new String[] {ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE}, "contact_id")) {
			while (cursor.moveToNext()) notes.add(cursor.getString(0));
		}
		return notes;
	}
}
