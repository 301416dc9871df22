/*
 * Checks the app's rules below its screens: which contacts and groups VersionedContactManager
 * lists and under what names, how MyEditText places and deletes its single [称谓] placeholder, how
 * HistoryManager numbers, reads and clears send records and keeps a serial, and that a paused send
 * waits. Most tests call the app's classes directly after launch, which gives them a Runner to
 * pass as context. The contacts tests add their rows to the provider before launch, so the app
 * reads them with the rest of the address book.
 */
package android.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import host.Start;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class RulesTest extends AppTest {
	@Test
	public void listedContactsNeedANameAPhoneAndForTheSendListANickname() {
		// Lower-case alice sorts before Bob, so names sort without regard to case.
		Start.contact(resolver, "alice", "13900000001", "小爱");
		Start.contact(resolver, "Carl", "13900000002", "");
		// Carl's note is an empty string and Dan's note row has no text at all; neither counts as
		// a nickname.
		ContentValues emptyNote = new ContentValues();
		emptyNote.put(ContactsContract.Data.RAW_CONTACT_ID, Start.contact(resolver, "Dan", "13900000003", null));
		emptyNote.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);
		resolver.insert(ContactsContract.Data.CONTENT_URI, emptyNote);
		Start.contact(resolver, "Eve", "13900000004", "小E");
		launch();
		VersionedContactManager contacts = VersionedContactManager.newInstance(runner);
		// Group -1 with false lists only contacts with a phone and a non-empty nickname: Carl,
		// Dan, 王芳 and 陈静 drop out.
		assertEquals(Arrays.asList("alice", "Bob", "Eve", "张伟", "李娜"), names(contacts.queryContactsByGroupID(-1, false)));
		List<Contactor> all = contacts.queryContactsByGroupID(-1, true);
		// With true no nickname is needed, but a phone still is, so 陈静 is still missing.
		assertEquals(Arrays.asList("alice", "Bob", "Carl", "Dan", "Eve", "张伟", "李娜", "王芳"), names(all));
		// 王芳, last by name, gets an empty nickname rather than null.
		assertEquals("", all.get(7).getNickName());
		assertEquals("13800000003", all.get(7).getPhone());
		// Group -2 gives the full list even with false.
		assertEquals(names(all), names(contacts.queryContactsByGroupID(-2, false)));
		ArrayList<String> groupNames = new ArrayList<>();
		ArrayList<Integer> groupIDs = new ArrayList<>();
		contacts.queryGroupNames(groupNames, groupIDs);
		// The group titled Contacts is not listed, System Group: Friends is renamed, and the
		// all-contacts entry comes first with id -1.
		assertEquals(Arrays.asList("所有联系人", "同事", "系统分组：Friends"), groupNames);
		assertEquals(-1, (int) groupIDs.get(0));
		// In 同事, false drops 王芳 for lack of a nickname and true keeps her.
		assertEquals(Arrays.asList("Bob", "张伟"), names(contacts.queryContactsByGroupID(groupIDs.get(1), false)));
		assertEquals(Arrays.asList("Bob", "张伟", "王芳"), names(contacts.queryContactsByGroupID(groupIDs.get(1), true)));
	}

	@Test
	public void longGroupNamesAreCutAndSystemGroupsRenamed() {
		// No space after the colon is needed for the rename to 系统分组：Family.
		Start.group(resolver, "System Group:Family");
		// This title has 44 characters and is cut to its first 40, ending in let.
		Start.group(resolver, "A group name that runs on past forty letters");
		launch();
		ArrayList<String> groupNames = new ArrayList<>();
		VersionedContactManager.newInstance(runner).queryGroupNames(groupNames, new ArrayList<>());
		assertEquals(Arrays.asList("所有联系人", "同事", "系统分组：Friends", "系统分组：Family", "A group name that runs on past forty let"), groupNames);
	}

	@Test
	public void placeholderMovesToTheCursorAndIsDeletedWhole() {
		launch();
		MyEditText msg = view(R.id.MSGContent);
		msg.setText("abcdef");
		msg.setSelection(2);
		// The placeholder goes in at the cursor: at 2 in abcdef it gives ab[称谓]cdef.
		msg.insertNickName();
		assertEquals("ab[称谓]cdef", msg.getText().toString());
		msg.setSelection(msg.length());
		msg.insertNickName();
		assertEquals("abcdef[称谓]", msg.getText().toString());
		msg.setSelection(1);
		// A new insert moves the one placeholder rather than adding a second.
		msg.insertNickName();
		assertEquals("a[称谓]bcdef", msg.getText().toString());
		msg.setSelection(3);
		// Cursor 3 lies inside the placeholder, which spans 1 to 5, so inserting there changes
		// nothing.
		msg.insertNickName();
		assertEquals("a[称谓]bcdef", msg.getText().toString());
		// The placeholder counts as no characters: 10 chars of text give 6.
		assertEquals(6, msg.getLength());
		assertEquals("a小李bcdef", msg.getReplacedMSG("小李"));
		// One delete removes all four placeholder characters and resets its position to -1; the
		// next delete takes only the ordinary a.
		msg.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		assertEquals("abcdef", msg.getText().toString());
		assertEquals(-1, msg.getNickPosition());
		msg.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		assertEquals("bcdef", msg.getText().toString());
		msg.insertNickName();
		// XY typed before the placeholder shifts it to 2..6, and a delete with the cursor at 4
		// still removes it whole, so the tracked position follows edits made outside MyEditText's
		// own methods.
		msg.getText().insert(0, "XY");
		msg.setSelection(4);
		msg.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		assertEquals("XYbcdef", msg.getText().toString());
	}

	@Test
	public void historyRecordsAreNumberedQueriedByRecordAndCleared() {
		launch();
		List<Message> outcomes = new ArrayList<>();
		// The handler copies each message, since a Message is recycled once it is handled.
		HistoryManager history = new HistoryManager(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				outcomes.add(Message.obtain(msg));
			}
		}, runner);
		Contactor bob = new Contactor("Bob", "Bobby", "13800000005", "hi Bobby");
		bob.setID("4");
		Contactor amy = new Contactor("Amy", "阿美", "13900000009", "hi 阿美");
		amy.setID("6");
		ArrayList<Contactor> two = new ArrayList<>(Arrays.asList(bob, amy));
		// The record keeps the [称谓] text while each receiver carries its own finished text.
		history.insertSendRecord(new HistoryItem("同事", "t1", "hi [称谓]", two));
		history.insertSendRecord(new HistoryItem("所有联系人", "t2", "yo", new ArrayList<>(Arrays.asList(bob))));
		idle();
		// Each insert reports back through the handler; idle delivers both, and the second carries
		// its item, numbered 2.
		assertEquals(2, outcomes.size());
		assertEquals(1, outcomes.get(0).what);
		assertEquals(2, ((HistoryItem) outcomes.get(1).obj).getGroupID());
		// Records come newest first, and the older one has two receivers.
		List<HistoryItem> items = history.querySendGroupViewItems();
		assertEquals(2, items.get(0).getGroupID());
		assertEquals(2, items.get(1).getNReceiver());
		// Receivers of record 1 come back in insertion order with their own texts.
		List<SendRecord> receivers = history.queryRecordsByGroupID(1);
		assertEquals(2, receivers.size());
		assertEquals("hi 阿美", receivers.get(1).getMsg());
		history.createOrClearTables();
		assertTrue(history.querySendGroupViewItems().isEmpty());
		assertTrue(history.queryRecordsByGroupID(1).isEmpty());
		history.insertSendRecord(new HistoryItem("同事", "t3", "again", two));
		// After a clear, numbering starts again at 1.
		assertEquals(1, history.querySendGroupViewItems().get(0).getGroupID());
	}

	@Test
	public void oneSerialIsStoredAndAWrongOneDoesNotRegister() {
		launch();
		HistoryManager store = new HistoryManager(new Handler(), runner);
		assertEquals("", store.querySerialNumber());
		store.insertSerialNumber("first");
		// Only one serial is kept: this insert replaces first.
		store.insertSerialNumber("0123456789abcdef0123456789abcdef");
		assertEquals("0123456789abcdef0123456789abcdef", store.querySerialNumber());
		// A stored code that does not match still leaves the next launch unregistered, with the
		// submit button shown.
		launch();
		assertTrue(text(R.id.sysinfo).contains("注册状态：未注册"));
		assertEquals(View.VISIBLE, view(R.id.submitcode).getVisibility());
	}

	@Test
	public void pausedSendingWaitsForContinue() throws InterruptedException {
		launch();
		((MyEditText) view(R.id.MSGContent)).setText("hi");
		// All three listed contacts are picked with a 1 s interval between messages.
		click(R.id.selectAll);
		click(R.id.sendIntervalViewID);
		choose("1 秒");
		click(R.id.preview);
		TextView pause = dialog().findViewById(R.id.pause_continue);
		TextView success = dialog().findViewById(R.id.dialogSuccess);
		Start.idleUntil(() -> success.getText().toString().equals("1"));
		// The pause comes after the first success; 2.5 s is more than two intervals, so an
		// unchanged count shows nothing went out while paused.
		pause.performClick();
		Thread.sleep(2500);
		idle();
		assertEquals("1", success.getText().toString());
		// Pressing again continues, and the last two go out.
		pause.performClick();
		Start.idleUntil(() -> success.getText().toString().equals("3"));
	}

	private static List<String> names(List<Contactor> contactors) {
		List<String> names = new ArrayList<>();
		for (Contactor contactor : contactors) names.add(contactor.getName());
		return names;
	}
}
