/*
 * Static helper with no state; each call decodes the key afresh.
 */
package com.ixtebex.alat.sdk.pay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Signs the order text for the payment SDK: SHA1withRSA with the merchant's PKCS#8 private key
 * (given as Base64), the signature returned as Base64. With an unusable key the result is "".
 */
public class SignUtils {

	public static String sign(String content, String privateKey) {
		try {
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP yields one unbroken line, unlike DEFAULT, which breaks the output every 76
			// characters.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			// Any failure, such as a malformed key or an unsupported algorithm or encoding, lands
			// here and is only printed, so callers must treat "" as a failed signature.
			e.printStackTrace();
		}
		return "";
	}
}
