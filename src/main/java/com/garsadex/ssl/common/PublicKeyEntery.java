/*
 * Derives hex-encoded public keys and 16-character crypto keys, either from a JKS keystore file or
 * from the app's own signing certificate. getPublicKey hex-encodes the key's encoded bytes with
 * getFormattedText. getCryptKey takes the MD5 digest of that hex string's bytes, hex-encodes it
 * and keeps the first 16 characters. The Context variants compute once and cache in volatile
 * static fields.
 */
package com.garsadex.ssl.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.garsadex.bugreport.logger.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class PublicKeyEntery{

	public static final String TAG = "PublicKeyEntery";

	public static String getCryptKey(String keyFile, String password,
			String alias) {

		String pub = getPublicKey(keyFile, password, alias);

		String key = "";
		if (pub == null) {
			return key;
		}
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");

			messageDigest.update(pub.getBytes());

			// MD5 yields 16 bytes, which hex-encode to 32 characters, and the first 16 are kept,
			// so the key covers the first 8 digest bytes. A null public key returns empty, but the
			// empty string from a missing file is still hashed.
			key = getFormattedText(messageDigest.digest()).substring(0, 16);

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return key;

	}

	public static String getFormattedText(byte[] bytes) {
		char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
				'9', 'A', 'B', 'C', 'D', 'E', 'F' };
		int len = bytes.length;
		StringBuilder buf = new StringBuilder(len * 2);

		for (int j = 0; j < len; j++) {
			// Each byte becomes two uppercase hex digits, high nibble first. For byte -1, the
			// shift sign-extends to -1 and the mask leaves 15, so the output is FF. The mask keeps
			// negative bytes inside the table's range.
			buf.append(HEX_DIGITS[(bytes[j] >> 4) & 0x0f]);
			buf.append(HEX_DIGITS[bytes[j] & 0x0f]);
		}
		return buf.toString();
	}

	public static String getPublicKey(File keyFile, String password,
			String alias) {

		String pub = null;

		FileInputStream _is = null;

		try {
			KeyStore ks = KeyStore.getInstance("JKS");
			_is = new FileInputStream(keyFile);
			// A null password, an unknown alias (null certificate) or an unreadable file throws
			// inside the try and is caught, so the method returns null instead.
			ks.load(_is, password.toCharArray());

			Certificate cert = ks.getCertificate(alias);
			PublicKey key = cert.getPublicKey();
			byte[] encoded = key.getEncoded();

			pub = getFormattedText(encoded);

		} catch (Exception e) {

			e.printStackTrace();

		} finally {
			if (_is != null) {
				try {
					_is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return pub;
	}

    public static volatile String sCryptoKey = null;
    public static volatile String sPublicKey = null;

    public static String getCryptKey(Context context) {

        // The volatile field lets callers skip the lock once it is set, and the second check
        // inside the lock stops two threads from both computing. Whatever is stored, including an
        // empty string after a failure, is never recomputed.
        if (sCryptoKey == null) {

            synchronized (PublicKeyEntery.class) {
                if (sCryptoKey == null) {
                    String cryptoKey = "";

                    try {
                        String pub = getPublicKey(context);

                        MessageDigest messageDigest = MessageDigest.getInstance("MD5");

                        messageDigest.update(pub.getBytes());

                        cryptoKey = getFormattedText(messageDigest.digest()).substring(0, 16);
                    } catch (NoSuchAlgorithmException e) {
                        Log.error(TAG, "getCryptKey failed", e);
                    }
                    sCryptoKey = cryptoKey;
                }
            }
        }

        return sCryptoKey;
	}

    public static String getPublicKey(String keyFile, String password,
                                       String alias) {
        File kf = new File(keyFile);
        // A missing file prints its path to standard error and returns an empty string, not null.
        if (!kf.exists()) {
            System.err.println(keyFile);
            return "";
        }

        return getPublicKey(kf, password, alias);
    }

    public static String getPublicKey(Context context) {

        if (sPublicKey == null) {

            synchronized (PublicKeyEntery.class) {
                if (sPublicKey == null) {
                    String publicKey = "";

                    try {
                        PackageInfo pkginfo = context.getPackageManager()
                                .getPackageInfo(context.getPackageName(),
                                        PackageManager.GET_SIGNATURES);

                        CertificateFactory certFactory = CertificateFactory
                                .getInstance("X.509");

                        // Only the first entry in the package signatures is used, and its encoded
                        // bytes are parsed as an X.509 certificate to reach the public key.
                        X509Certificate cert = (X509Certificate) certFactory
                                .generateCertificate(new ByteArrayInputStream(
                                        pkginfo.signatures[0].toByteArray()));

                        PublicKey key = cert.getPublicKey();
                        byte[] encoded = key.getEncoded();
                        publicKey = getFormattedText(encoded);

                    } catch (Exception e) {
                        Log.error(TAG, "getPublicKey failed", e);
                    }
                    // Any failure caches an empty string for the life of the process.
                    sPublicKey = publicKey;
                }
            }
        }

        return sPublicKey;
    }

}
