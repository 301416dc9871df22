/*
 * Holds a name, phone and message text, each copied into a new String, so a null argument throws.
 */
package android.sms;

public class SendRecord {
	private String name;
	private String phone;
	private String message;
	
	public SendRecord(String n, String p, String m) {
		name = new String(n);
		phone = new String(p);
		message = new String(m);
	}
	public String getName() {
		return name;
	}
	public String getPhone() {
		return phone;
	}
	public String getMsg() {
		return message;
	}
}
