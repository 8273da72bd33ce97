package com.ixlavik.android.dark.item;

import android.content.Context;
import android.content.res.AssetManager;

import com.ixlavik.lib.utils.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

public class CmChannel {

	private static final String TAG = "CmChannel";

	/**
	 * Returns the text between the USR-TB-CHID tags of the decrypted Charge.xml. Returns "" if the
	 * file is missing, cannot be decrypted or has no tag. The greedy group runs to the last
	 * closing tag on that line.
	 */
	public static String getChannelId(Context context) {
		String channelIdString = "";

		byte[] decryptBytes = getBytes(context, "Charge.xml");
		if (decryptBytes != null) {
			try {
				decryptBytes = decrypt(context, decryptBytes);
			} catch (Exception e) {
				e.printStackTrace();
				decryptBytes = null;
			}
			if (decryptBytes != null) {
				String cString = new String(decryptBytes).trim();
				Pattern p = Pattern
						.compile("<USR-TB-CHID>(.*)</USR-TB-CHID>");
				Matcher m = p.matcher(cString);
				if (m.find()) {
					channelIdString = m.group(1);
				}

				LogUtil.d(TAG, channelIdString);
			}
		}

		return channelIdString;
	}

	/**
	 * Unlike getChannelId, this returns null rather than "" on any failure.
	 */
	public static String decryptCharge(Context context) {
		byte[] decryptBytes = getBytes(context, "Charge.xml");
		String chargeString = null;
		if (decryptBytes != null) {
			try {
				decryptBytes = decrypt(context, decryptBytes);
			} catch (Exception e) {
				e.printStackTrace();
				decryptBytes = null;
			}
			if (decryptBytes != null) {
				chargeString = new String(decryptBytes).trim();
			}
		}

		return chargeString;
	}

	public static String decryptConsumeCodeInfo(Context context) {
		byte[] decryptBytes = getBytes(context, "ConsumeCodeInfo.xml");
		String cString = null;
		if (decryptBytes != null) {
			try {
				decryptBytes = decrypt(context, decryptBytes);
			} catch (Exception e) {
				e.printStackTrace();
				decryptBytes = null;
			}
			if (decryptBytes != null) {
				cString = new String(decryptBytes).trim();
			}
		}

		return cString;
	}

	/**
	 * Returns null if the asset cannot be opened or read, because the IOException is swallowed.
	 */
	public static byte[] getBytes(Context context, String assetsFileName) {
		AssetManager am = context.getAssets();
		byte[] data = null;
		try {
			InputStream is = am.open(assetsFileName);
			data = Utils.getInputStreamAsBytes(is);
		} catch (IOException e) {
		}

		return data;
	}

	/**
	 * Uses the key.cer asset first. Otherwise it invokes the first declared method that takes one
	 * Context argument. A failure there is ignored and leaves the certificate null, so certificate
	 * parsing then throws.
	 */
	private static PublicKey getPublicKey(Context context) throws Exception {
		byte[] certificate = getBytes(context, "key.cer");

		if (certificate == null) {
			try {
				Class cls = Class.forName("cn.cmgame.billing.api.SoIR");
				Method[] methods = cls.getDeclaredMethods();
				for (Method method : methods) {
					Class[] params = method.getParameterTypes();
					if (params != null && params.length == 1
							&& params[0] == Context.class) {
						certificate = (byte[]) method.invoke(null, context);
						break;
					}
				}
			} catch (Throwable e) {}
		}
		return getPublicKey(context, certificate);
	}

	/**
	 * Decrypts with separate doFinal calls on 128-byte blocks, a size that matches a 1024-bit RSA
	 * key. Empty input gives an empty array. Any exception, including a missing certificate, is
	 * caught and null is returned.
	 */
	public static byte[] decrypt(Context context, byte[] encrypted)
			throws Exception {
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, getPublicKey(context));

			int len = encrypted.length;
			byte[] decryptedText = null;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			if (len > 0) {

				int blockSize = 128;
				// Ceiling division: 256 bytes give 2 blocks, and 384 bytes give 3 blocks.
				int blocks = len % blockSize > 0 ? len / blockSize + 1 : len
						/ blockSize;
				if (blocks == 1) {
					byte[] outByte = cipher.doFinal(encrypted, 0, len);
					bos.write(outByte, 0, outByte.length);
					decryptedText = bos.toByteArray();
					bos.close();
				} else {
					for (int i = 0; i < blocks; i++) {
						if (i != blocks - 1) {
							byte[] outByte = cipher.doFinal(encrypted, i
									* blockSize, blockSize);
							bos.write(outByte, 0, outByte.length);
						} else {
							int lastLength = len - i * blockSize;
							byte[] outByte = cipher.doFinal(encrypted, i
									* blockSize, lastLength);
							bos.write(outByte, 0, outByte.length);
							break;
						}
					}
					decryptedText = bos.toByteArray();
					bos.close();
				}
			} else {
				decryptedText = bos.toByteArray();
				bos.close();
			}
			return decryptedText;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	private static PublicKey getPublicKey(Context context, byte[] certificate)
			throws Exception {
		InputStream is = new ByteArrayInputStream(certificate);
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		X509Certificate cert = (X509Certificate) cf.generateCertificate(is);
		return cert.getPublicKey();
	}
}
