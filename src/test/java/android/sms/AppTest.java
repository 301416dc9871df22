package android.sms;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import host.Start;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

/** Runs the app as the start does: the phone's address book, then Runner created as Android would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected ContentResolver resolver;
	protected Runner runner;
	/** Each SMS the radio took in send(), as "phone:text". */
	protected final List<String> sent = new ArrayList<>();

	@Before
	public void preparePhone() {
		resolver = Start.preparePhone();
	}

	protected Runner launch() {
		return runner = Start.launch();
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T view(int id) {
		return (T) runner.findViewById(id);
	}

	protected String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	protected void click(int id) {
		view(id).performClick();
		idle();
	}

	/** The values a list's rows bind under key, in row order. */
	protected List<Object> rows(int listId, String key) {
		ListView list = view(listId);
		List<Object> values = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			values.add(((Map<?, ?>) list.getAdapter().getItem(i)).get(key));
		}
		return values;
	}

	protected void clickRow(ListView list, int position) {
		list.performItemClick(null, position, position);
		idle();
	}

	protected AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected String dialogText() {
		AlertDialog dialog = dialog();
		CharSequence message = shadowOf(dialog).getMessage();
		return String.valueOf(message.length() > 0 ? message : shadowOf(dialog).getTitle());
	}

	protected void press(int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	/** Picks the named row of the open SelectGroupDialogBuilder dialog. */
	protected void choose(String name) {
		ListView list = dialog().findViewById(R.id.list_group);
		for (int i = 0; i < list.getCount(); i++) {
			if (((Map<?, ?>) list.getAdapter().getItem(i)).get("groupName").equals(name)) {
				clickRow(list, i);
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** Presses send and records each SMS the radio takes until the dialog offers 完成. */
	protected AlertDialog send() {
		click(R.id.preview);
		AlertDialog progress = dialog();
		ShadowSmsManager radio = shadowOf(SmsManager.getDefault());
		Start.idleUntil(() -> {
			ShadowSmsManager.TextSmsParams last = radio.getLastSentTextMessageParams();
			if (last != null) {
				sent.add(last.getDestinationAddress() + ":" + last.getText());
				radio.clearLastSentTextMessageParams();
			}
			return ((TextView) progress.findViewById(R.id.cancel_finish)).getText().toString().equals("完成");
		});
		return progress;
	}
}
