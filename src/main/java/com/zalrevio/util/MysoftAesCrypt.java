/*
 * Provides string helpers for signed access tokens, AES encryption of text with a key derived from
 * a seed string, and MD5 hex digests. Encryption turns the seed and the text into UTF-8 bytes,
 * derives a 32-byte key from the seed's MD5 digest, runs the provider's "AES" cipher and
 * Base64-encodes the result with NO_WRAP. Decryption reverses these steps with the same key
 * derivation, so both sides need the same seed. Most public methods catch failures and return an
 * empty string, while decryptThrowEx and its helpers let exceptions reach the caller.
 */
package com.zalrevio.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class MysoftAesCrypt {
	public static final String EXCEPTION_WHEN_STR_TO_MD5 = "exception when get String to md5 hex";
	private static final String TAG = "MysoftAesCrypt";
	private static final String DEFAULT_CHARSET = "UTF-8";
	private static final String HMAC_SHA1 = "HmacSHA1";
	private static final String DEFAULT_SALT = "YOUR_HMAC_SALT";
	private static final String DEFAULT_KEY = "YOUR_AES_KEY";

	// hex_hmac_sha1
	private static String getSignature(String data, String key) {
		// Both the key and the data use the platform default charset here, not DEFAULT_CHARSET.
		byte[] keyBytes = key.getBytes();
		SecretKeySpec signingKey = new SecretKeySpec(keyBytes, HMAC_SHA1);
		try {
			Mac mac = Mac.getInstance(HMAC_SHA1);
			mac.init(signingKey);
			byte[] rawHmac = mac.doFinal(data.getBytes());
			// HMAC-SHA1 gives 20 bytes, so the result is 40 lowercase hex characters. The empty
			// string returned on failure is what generateAccessToken checks for.
			StringBuilder sBuilder = new StringBuilder();
			for (byte hmac : rawHmac) {
				sBuilder.append(byteToHexString(hmac));
			}
			return sBuilder.toString();
		} catch (Exception e) { // signing failed, return empty string
			return "";
		}

	}

	/**
	 * Turns a byte into two lowercase hex digits, high nibble first. For 0xAB (-85 as a byte),
	 * promotion to int gives 0xFFFFFFAB; >>> 4 and the 0x0F mask leave 0xA, and the low mask
	 * leaves 0xB, giving "ab". The mask after the shift is what drops the sign-extended bits.
	 */
	private static String byteToHexString(byte ib) {
		char[] Digit = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		char[] ob = new char[2];
		ob[0] = Digit[(ib >>> 4) & 0X0F];
		ob[1] = Digit[ib & 0X0F];
		return new String(ob);
	}

	/**
	 * Returns an empty string if either id is empty or signing fails. The signature covers userId,
	 * sUserOuId and the time in seconds, joined by '#'. The token itself holds only userId, the
	 * hex signature and the time, joined by '.' and Base64-encoded. For "u1", "o1" and ts 100, the
	 * signed text is "u1#o1#100" and the token encodes "u1.<40 hex digits>.100".
	 */
	public static String generateAccessToken(String userId, String sUserOuId) {
		if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(sUserOuId)) {
			return "";
		}

		long ts = System.currentTimeMillis() / 1000;
		String strToSign = userId + "#" + sUserOuId + "#" + ts;
		String strSign = getSignature(strToSign, DEFAULT_SALT);
		if (TextUtils.isEmpty(strSign)) {
			return "";
		}

		StringBuilder sbAccessToken = new StringBuilder();
		sbAccessToken.append(userId).append(".");
		sbAccessToken.append(strSign).append(".");
		sbAccessToken.append(ts);
		String ret = sbAccessToken.toString();
		try {
			// NO_WRAP keeps the token on one line. If UTF-8 were unsupported, the dotted string
			// would be returned without encoding.
			ret = Base64.encodeToString(ret.getBytes(DEFAULT_CHARSET),
					Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			// just ignore it
		}

		return ret;
	}

	/**
	 * Empty or null text gives an empty string, the same value a failure gives.
	 */
	public static String encrypt(String clearText) {
		try {
			if (TextUtils.isEmpty(clearText)) {
				return "";
			}
			return encrypt(DEFAULT_KEY, clearText);
		} catch (Throwable ex) {
			return "";
		}
	}

	/**
	 * Returns the cipher bytes as Base64 with NO_WRAP. Any exception along the way ends in an
	 * empty string.
	 */
	public static String encrypt(String seed, String clearText) {
		try {
			byte[] rawKey = seed.getBytes(DEFAULT_CHARSET);
			byte[] clear = clearText.getBytes(DEFAULT_CHARSET);
			rawKey = getMysoftKey(rawKey);
			byte[] result = encrypt(rawKey, clear);
			return Base64.encodeToString(result,
					Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String decrypt(String encrypted) {
		try {
			if (TextUtils.isEmpty(encrypted)) {
				return "";
			}
			return decrypt(DEFAULT_KEY, encrypted);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Undoes encrypt(String, String): it Base64-decodes with NO_WRAP, derives the same key and
	 * reads the plaintext as UTF-8. A wrong seed, bad Base64 or bad padding all give an empty
	 * string, just as an empty input does.
	 */
	public static String decrypt(String seed, String encrypted) {
		if (TextUtils.isEmpty(encrypted)){
			return "";
		}


		try {
			byte[] rawKey = seed.getBytes(DEFAULT_CHARSET);
			byte[] enc = Base64.decode(encrypted,
					Base64.NO_WRAP);
			rawKey = getMysoftKey(rawKey);
			byte[] result = decrypt(rawKey, enc);
			return new String(result, DEFAULT_CHARSET);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Same steps as decrypt(String, String), but failures propagate as exceptions. An empty result
	 * therefore means the input was empty or the plaintext itself was empty.
	 */
	public static String decryptThrowEx(String seed, String encrypted) throws Throwable{
		if (TextUtils.isEmpty(encrypted)){
			return "";
		}

		byte[] rawKey = seed.getBytes(DEFAULT_CHARSET);
		byte[] enc = Base64.decode(encrypted,
				Base64.NO_WRAP);
		rawKey = getMysoftKeyThrowEx(rawKey);
		byte[] result = decryptThrowEx(rawKey, enc);
		return new String(result, DEFAULT_CHARSET);
	}

	/**
	 * Builds a 32-byte key from the MD5 of the seed bytes. The 16-byte digest is copied to indexes
	 * 0–15, then again from index 15, filling 15–30. The second copy overwrites index 15 with the
	 * digest's first byte, and index 31 is never written. Changing this layout changes every
	 * derived key, so text encrypted earlier would no longer decrypt.
	 */
	private static byte[] getMysoftKey(byte[] rawKey) {
		byte[] keyBytes = new byte[32];
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(rawKey);
			byte[] md5 = md.digest();
			System.arraycopy(md5, 0, keyBytes, 0, md5.length);
			System.arraycopy(md5, 0, keyBytes, 15, md5.length);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return keyBytes;
	}

	/**
	 * Same layout as getMysoftKey, but a missing MD5 algorithm is thrown instead of printed.
	 */
	private static byte[] getMysoftKeyThrowEx(byte[] rawKey) throws Throwable{
		byte[] keyBytes = new byte[32];

		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(rawKey);
		byte[] md5 = md.digest();
		System.arraycopy(md5, 0, keyBytes, 0, md5.length);
		System.arraycopy(md5, 0, keyBytes, 15, md5.length);

		return keyBytes;
	}

	/**
	 * Asks the provider for its default "AES" transformation, which decrypt must request in the
	 * same way. Returns null on any failure instead of throwing.
	 */
	@SuppressLint({ "GetInstance", "TrulyRandom" })
	private static byte[] encrypt(byte[] raw, byte[] clear) {
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			return cipher.doFinal(clear);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@SuppressLint("GetInstance")
	private static byte[] decrypt(byte[] raw, byte[] encrypted) {
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			return cipher.doFinal(encrypted);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static byte[] decryptThrowEx(byte[] raw, byte[] encrypted) throws Throwable{
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			return cipher.doFinal(encrypted);
	}

	/**
	 * 获取字符串的MD5值
	 *
	 * @param str
	 *            待获取MD5的字符串
	 * @return len:32
	 */
	public static String getMD5Str(String str) {
		// Empty or null input returns an empty string. If MD5 is unavailable, the result is
		// EXCEPTION_WHEN_STR_TO_MD5 instead of a digest.
		MessageDigest messageDigest = null;

		StringBuffer md5StrBuff = new StringBuffer();
		if (!TextUtils.isEmpty(str)) {
			try {
				messageDigest = MessageDigest.getInstance("MD5");

				messageDigest.reset();

				messageDigest.update(str.getBytes(DEFAULT_CHARSET));
			} catch (NoSuchAlgorithmException e) {
				Log.i("md5", "NoSuchAlgorithmException caught!");
			} catch (UnsupportedEncodingException e) {
				Log.i("md5", "UnsupportedEncodingException caught!");
			}

			if (messageDigest != null) {
				byte[] byteArray = messageDigest.digest();
				int i = 0;
				for (i = 0; i < byteArray.length; i++) {
					// toHexString drops a leading zero, so byte 0x05 gives "5" and is padded to
					// "05". Each of the 16 bytes thus adds two characters, 32 in all.
					if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
						md5StrBuff.append("0").append(
								Integer.toHexString(0xFF & byteArray[i]));
					} else {
						md5StrBuff.append(Integer
								.toHexString(0xFF & byteArray[i]));
					}
				}
			} else {
				md5StrBuff.append(EXCEPTION_WHEN_STR_TO_MD5);
			}
		}
		return md5StrBuff.toString();
	}
}
