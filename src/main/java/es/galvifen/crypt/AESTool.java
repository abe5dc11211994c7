package es.galvifen.crypt;

import es.galvifen.papi.exception.PAPIException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts text with AES keys kept by name. Each instance keeps
 * its own keys. A value is Base64 of a random IV followed by the AES/GCM
 * ciphertext, so a value that was changed or made with another key fails to
 * decrypt instead of giving other text
 */
public class AESTool {

	/**
	 * Length of the random IV put before each ciphertext, in bytes
	 */
	private static final int IV_LENGTH = 12;

	/**
	 * Length of the GCM authentication tag, in bits
	 */
	private static final int TAG_LENGTH = 128;

	/**
	 * The keys of this instance, by name
	 */
	private Map<String, SecretKeySpec> keys = new HashMap<String, SecretKeySpec>();

	/**
	 * Source of the IVs
	 */
	private SecureRandom random = new SecureRandom();

	/**
	 * Tells whether a key is kept under a name
	 * 
	 * @param name
	 *            the name of the key
	 * @return true if this instance has a key under that name
	 */
	public boolean hasKey(String name) {
		return keys.containsKey(name);
	}

	/**
	 * Keeps a raw AES key (16, 24 or 32 bytes) under a name
	 * 
	 * @param name
	 *            the name of the key
	 * @param rawKey
	 *            the bytes of the key
	 */
	public void addKey(String name, byte[] rawKey) {
		keys.put(name, new SecretKeySpec(rawKey, "AES"));
	}

	/**
	 * Encrypts a text with the key kept under a name
	 * 
	 * @param name
	 *            the name of the key
	 * @param text
	 *            the text to encrypt
	 * @return the IV and the ciphertext, as Base64
	 * @throws PAPIException
	 *             if the key is missing or can't encrypt
	 */
	public String encode(String name, String text) throws PAPIException {
		byte[] iv = new byte[IV_LENGTH];
		random.nextBytes(iv);
		byte[] encrypted = crypt(Cipher.ENCRYPT_MODE, name, iv, text.getBytes(StandardCharsets.UTF_8), 0);
		byte[] out = new byte[IV_LENGTH + encrypted.length];
		System.arraycopy(iv, 0, out, 0, IV_LENGTH);
		System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
		return Base64.getEncoder().encodeToString(out);
	}

	/**
	 * Decrypts a value made by encode with the key kept under a name
	 * 
	 * @param name
	 *            the name of the key
	 * @param data
	 *            the IV and the ciphertext, as Base64
	 * @return the text
	 * @throws PAPIException
	 *             if the key is missing, or the value is not Base64, was changed
	 *             or was made with another key
	 */
	public String decode(String name, String data) throws PAPIException {
		byte[] in;
		try {
			in = Base64.getDecoder().decode(data);
		} catch (IllegalArgumentException e) {
			throw new PAPIException(e);
		}
		if (in.length < IV_LENGTH) {
			throw new PAPIException("Encrypted value too short");
		}
		byte[] iv = new byte[IV_LENGTH];
		System.arraycopy(in, 0, iv, 0, IV_LENGTH);
		return new String(crypt(Cipher.DECRYPT_MODE, name, iv, in, IV_LENGTH), StandardCharsets.UTF_8);
	}

	/**
	 * Runs AES/GCM over the bytes of input from offset on
	 */
	private byte[] crypt(int mode, String name, byte[] iv, byte[] input, int offset) throws PAPIException {
		try {
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(mode, keys.get(name), new GCMParameterSpec(TAG_LENGTH, iv));
			return cipher.doFinal(input, offset, input.length - offset);
		} catch (GeneralSecurityException e) {
			throw new PAPIException(e);
		}
	}
}
