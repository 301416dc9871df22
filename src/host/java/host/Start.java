/*
 * The start: the host's part and no more. It gives the phone its clock, its contacts provider
 * (the stand-in), a machine code and a few contacts in groups, creates Runner as Android would,
 * waits until the init thread's initialUI has run, writes screenshots under target/ and prints
 * what the screen shows: the send tab with the first-run tip, then, the tip closed, the
 * registration tab. Run it with: mvn test -Dtest=Start
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.sms.R;
import android.sms.Runner;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import contacts.ContactsStandInProvider;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	public static final String MACHINE_CODE = "860123456789012";

	/** The phone: its clock, its contacts provider, its machine code and an address book. */
	public static ContentResolver preparePhone() {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		Robolectric.setupContentProvider(ContactsStandInProvider.class, ContactsContract.AUTHORITY);
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId(MACHINE_CODE);
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		group(resolver, "Contacts");
		long work = group(resolver, "同事");
		long friends = group(resolver, "System Group: Friends");
		contact(resolver, "张伟", "13800000001", "张总", work);
		contact(resolver, "李娜", "13800000002", "娜姐", friends);
		contact(resolver, "王芳", "13800000003", null, work);
		contact(resolver, "Bob", "13800000005", "Bobby", work, friends);
		contact(resolver, "陈静", null, "静静", friends);
		return resolver;
	}

	public static long group(ContentResolver resolver, String title) {
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Groups.TITLE, title);
		return Long.parseLong(resolver.insert(ContactsContract.Groups.CONTENT_URI, values).getLastPathSegment());
	}

	/** A contact with its name and, where given, its phone, note (the nickname) and groups. */
	public static long contact(ContentResolver resolver, String name, String phone, String note, long... groups) {
		Uri raw = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
		long rawId = Long.parseLong(raw.getLastPathSegment());
		data(resolver, rawId, StructuredName.CONTENT_ITEM_TYPE, name);
		if (phone != null) data(resolver, rawId, Phone.CONTENT_ITEM_TYPE, phone);
		if (note != null) data(resolver, rawId, Note.CONTENT_ITEM_TYPE, note);
		for (long group : groups) data(resolver, rawId, GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(group));
		return rawId;
	}

	private static void data(ContentResolver resolver, long rawId, String mimetype, String data1) {
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
		values.put(ContactsContract.Data.MIMETYPE, mimetype);
		values.put(ContactsContract.Data.DATA1, data1);
		resolver.insert(ContactsContract.Data.CONTENT_URI, values);
	}

	/** Creates Runner as Android would and waits until its init thread's initialUI has run. */
	public static Runner launch() {
		Runner runner = Robolectric.buildActivity(Runner.class).setup().get();
		TextView sysinfo = runner.findViewById(R.id.sysinfo);
		idleUntil(() -> sysinfo.length() > 0);
		return runner;
	}

	/** Runs the main looper until done holds, while the app's own threads work. */
	public static void idleUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void start() throws IOException {
		preparePhone();
		Runner runner = launch();
		show(runner, "start");
		ShadowDialog.getLatestDialog().dismiss();
		runner.getTabHost().setCurrentTab(4);
		shadowOf(Looper.getMainLooper()).idle();
		show(runner, "register");
	}

	private static void show(Runner runner, String name) throws IOException {
		View screen = runner.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		System.out.println("== " + name + " ==");
		print(screen);
		if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
			View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
			canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
			dialog.draw(canvas);
			System.out.println("-- dialog --");
			print(dialog);
		}
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void print(View view) {
		if (!view.isShown()) return;
		if (view instanceof TextView && ((TextView) view).length() > 0) System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
		}
	}
}
