/*
 * Hashes a string's bytes, in the platform default charset, with MD5 and writes the digest as
 * lowercase hex.
 */
package android.sms;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/* MD5 摘要：返回文本的32位小写十六进制串 */
public class MD5 {
	public static String getMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
			StringBuffer hexString = new StringBuffer(digest.length * 2);
			for (int i = 0; i < digest.length; i++) {
				// The & 0xff stops sign extension, so byte -1 prints as ff and not as ffffffff.
				hexString.append(String.format("%02x", digest[i] & 0xff));
			}
			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
