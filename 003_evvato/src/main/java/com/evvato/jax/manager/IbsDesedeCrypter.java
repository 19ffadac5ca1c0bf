package com.evvato.jax.manager;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

/**
 * Triple-DES (DESede) encryption of the reference text sent as EncryptedData in the IBS kiosk machine
 * requests. The 24-byte key is the setting ibs.kiosk.desede.key; the result is Base64 text.
 */
@Component
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
public class IbsDesedeCrypter {

	private static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";

	@Value("${ibs.kiosk.desede.key}")
	String desedeKey;

	/**
	 * Encrypts the given reference with DESede.
	 * 
	 * @param reference - reference text to be encrypted
	 * @return Base64 of the encrypted bytes
	 */
	public String generateEncryptText(String reference) {
		try {
			// DESedeKeySpec reads the first 24 bytes of the UTF-8 key. A key shorter than 24 bytes
			// throws InvalidKeyException, which is rethrown below.
			SecretKey key = SecretKeyFactory.getInstance("DESede")
					.generateSecret(new DESedeKeySpec(desedeKey.getBytes(StandardCharsets.UTF_8)));
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// PKCS5 padding fills to 8-byte blocks: a 10-byte reference gives 16 bytes, which is
			// 24 Base64 characters.
			byte[] encrypted = cipher.doFinal(reference.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(encrypted);
		} catch (GeneralSecurityException e) {
			// Checked crypto failures leave as an unchecked exception.
			throw new IllegalStateException("DESede encryption failed", e);
		}
	}

}
