/*
 * Checks that CookieHandler puts an HCook into a cookie value and reads it back only with the same
 * key. It also checks that the value doesn't show the attributes and uses only letters, digits and
 * '%'. Keys come from files named by config properties, or are added in code to a handler's
 * AESTool, where they stay with that handler. setUp writes a fresh random key file into a
 * temporary folder for each test and points poa.hcook_key at it.
 */
package es.galvifen.papi.token.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import es.galvifen.papi.assertion.Assertion;
import es.galvifen.papi.config.Config;
import es.galvifen.papi.exception.PAPIException;
import es.galvifen.papi.token.HCookToken;
import es.galvifen.papi.token.format.TokenFormat;
import es.galvifen.papi.token.format.TokenFormatFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

import javax.servlet.http.Cookie;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Jobs 1, 2 and 3: putting a token into a cookie, reading it back, and keys
 * given in code
 */
public class CookieHandlerTest {

	/**
	 * The handler methods take this property name, not the key file path it holds
	 */
	private static final String KEY = "poa.hcook_key";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Config config;
	private TokenFormat format;
	private HCookToken hcook;

	@Before
	public void setUp() throws Exception {
		config = new Config("src/main/resources/papi.properties");
		config.setProperty(KEY, keyFile("hcook.key").getPath());
		format = TokenFormatFactory.getDefaultTokenFormat(config);
		Assertion assertion = new Assertion();
		assertion.addAttribute("uid", "alice");
		assertion.setProducer("idp.example.org");
		assertion.setConsumer(config.getProperty("poa.service_id"));
		hcook = new HCookToken();
		hcook.setAssertion(assertion);
		hcook.setLocation(config.getProperty("poa.location"));
		hcook.updateToken(600, false);
	}

	private File keyFile(String name) throws IOException {
		// 16 random bytes make an AES-128 key, a length AESTool.addKey accepts
		byte[] raw = new byte[16];
		new SecureRandom().nextBytes(raw);
		File file = folder.newFile(name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(raw);
		out.close();
		return file;
	}

	private HCookToken readBack(CookieHandler handler, Cookie cookie, String key) throws PAPIException {
		HCookToken parsed = new HCookToken();
		handler.fillToken(cookie, parsed, format, key);
		return parsed;
	}

	/**
	 * Passes only if reading back throws PAPIException; a successful read fails the test
	 */
	private void assertRefused(CookieHandler handler, Cookie cookie, String key) {
		try {
			readBack(handler, cookie, key);
			fail("read back a cookie it should refuse");
		} catch (PAPIException e) {
			// expected
		}
	}

	@Test
	public void tokenGoesIntoCookieAndComesBack() throws Exception {
		CookieHandler handler = new CookieHandler(config);
		Cookie cookie = new Cookie("hcook", "");
		handler.fillTransportObject(cookie, hcook, format, KEY);
		assertFalse(cookie.getValue().contains("alice"));
		// Base64 can hold '+', '/' and '=', which this pattern excludes, so they may appear only
		// in %-escaped form
		assertTrue(cookie.getValue().matches("[A-Za-z0-9%]+"));
		// A second handler loading the same key file must read the cookie too
		assertTrue(readBack(new CookieHandler(config), cookie, KEY).equalsData(hcook));
		// The key file is read once, on first use
		assertTrue(new File(config.getProperty(KEY)).delete());
		assertTrue(readBack(handler, cookie, KEY).equalsData(hcook));
	}

	@Test
	public void badKeysAndCookiesAreRefused() throws Exception {
		CookieHandler handler = new CookieHandler(config);
		Cookie cookie = new Cookie("hcook", "");
		handler.fillTransportObject(cookie, hcook, format, KEY);
		try {
			readBack(handler, cookie, "poa.no_such_key");
			fail();
		} catch (PAPIException e) {
			// A property that isn't set at all gives this exact message
			assertEquals("Couldn't load key poa.no_such_key", e.getMessage());
		}
		config.setProperty("poa.missing_key", new File(folder.getRoot(), "missing.key").getPath());
		// A property naming a file that doesn't exist must also be refused
		assertRefused(handler, cookie, "poa.missing_key");

		String value = cookie.getValue();
		int middle = value.length() / 2;
		// Picks a letter that differs from the one in the middle, so the value really changes
		// while staying in the allowed characters; GCM must then refuse it
		char changed = value.charAt(middle) == 'A' ? 'B' : 'A';
		assertRefused(handler, new Cookie("hcook", value.substring(0, middle) + changed + value.substring(middle + 1)), KEY);

		config.setProperty("poa.other_key", keyFile("other.key").getPath());
		// A different random key must fail to decrypt, not give other text
		assertRefused(handler, cookie, "poa.other_key");
	}

	@Test
	public void keyGivenInCodeStaysWithItsHandler() throws Exception {
		CookieHandler handler = new CookieHandler(config);
		// 32 bytes make an AES-256 key
		byte[] raw = new byte[32];
		new SecureRandom().nextBytes(raw);
		// Kept under a name that is no config property, so only this handler's AESTool can supply
		// it
		handler.getAESCipher().addKey("code_key", raw);
		Cookie cookie = new Cookie("hcook", "");
		handler.fillTransportObject(cookie, hcook, format, "code_key");
		assertTrue(readBack(handler, cookie, "code_key").equalsData(hcook));
		// A new handler has its own AESTool without this key and can't load it from the settings,
		// so reading fails
		assertFalse(new CookieHandler(config).getAESCipher().hasKey("code_key"));
		assertRefused(new CookieHandler(config), cookie, "code_key");
	}
}
