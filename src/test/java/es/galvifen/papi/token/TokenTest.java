/*
 * Checks that the HCook, the LCook and the Global PoA's checked token survive a round trip through
 * the default token format, and that validateToken accepts them only while they are in time and
 * meant for the PoA in the sample settings. Each test gets a fresh instance, so setUp reloads the
 * settings file and now is taken again. Where a token stamps its own time, the checks allow one
 * second of drift from now.
 */
package es.galvifen.papi.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import es.galvifen.papi.assertion.Assertion;
import es.galvifen.papi.config.Config;
import es.galvifen.papi.token.format.TokenFormat;
import es.galvifen.papi.token.format.TokenFormatFactory;

import org.junit.Before;
import org.junit.Test;

/**
 * Jobs 4, 5 and 6: the HCook, the LCook and the Global PoA's checked token
 */
public class TokenTest {

	private Config config;
	private TokenFormat format;
	/**
	 * Seconds, the same unit as expiry times and assertion timestamps; a token updated later may
	 * be stamped a second after this
	 */
	private long now = System.currentTimeMillis() / 1000;

	@Before
	public void setUp() throws Exception {
		config = new Config("src/main/resources/papi.properties");
		format = TokenFormatFactory.getDefaultTokenFormat(config);
	}

	/**
	 * Role gets two values so the round trips also cover an attribute with several values, and the
	 * consumer is the configured service id so validateToken can pass
	 */
	private Assertion assertion() {
		Assertion assertion = new Assertion();
		assertion.addAttribute("uid", "alice");
		assertion.addAttribute("role", "staff");
		assertion.addAttribute("role", "admin");
		assertion.setProducer("idp.example.org");
		assertion.setConsumer(config.getProperty("poa.service_id"));
		return assertion;
	}

	@Test
	public void hcookParsesBackAndValidates() {
		HCookToken hcook = new HCookToken();
		hcook.setAssertion(assertion());
		hcook.setLocation(config.getProperty("poa.location"));
		// With a lifetime of 600 the test expects an expiry of about now + 600 and an assertion
		// stamped now; the next update with false must draw a new random block and clear the
		// temporary flag
		hcook.updateToken(600, true);
		String block = hcook.getRandomBlock();
		assertTrue(hcook.isTemporary());
		assertTrue(Math.abs(hcook.getExpiryTime() - (now + 600)) <= 1);
		assertTrue(Math.abs(hcook.getAssertion().getTimestamp() - now) <= 1);
		hcook.updateToken(600, false);
		assertNotEquals(block, hcook.getRandomBlock());
		assertFalse(hcook.isTemporary());

		HCookToken parsed = new HCookToken();
		parsed.setDataToken(format, hcook.getDataToken(format));
		assertTrue(parsed.equalsData(hcook));
		// The timestamps are cut from both strings so only the other fields are compared, the same
		// ones Assertion.equals looks at
		assertEquals(hcook.toString().replaceAll("timestamp=\\d+", ""),
				parsed.toString().replaceAll("timestamp=\\d+", ""));
		assertTrue(parsed.validateToken(config));
	}

	@Test
	public void hcookFailsWhenExpiredOrForAnotherPoA() {
		HCookToken hcook = new HCookToken();
		hcook.setAssertion(assertion());
		hcook.setLocation(config.getProperty("poa.location"));
		// A lifetime of -5 puts the expiry 5 seconds in the past; each following case breaks one
		// more condition (location, then consumer) after the previous one is put right
		hcook.updateToken(-5, false);
		assertFalse(hcook.validateToken(config));
		hcook.updateToken(600, false);
		hcook.setLocation("https://other.example.org/");
		assertFalse(hcook.validateToken(config));
		hcook.setLocation(config.getProperty("poa.location"));
		hcook.getAssertion().setConsumer("other-service");
		assertFalse(hcook.validateToken(config));
	}

	@Test
	public void lcookParsesBackAndTimesOut() {
		LCookToken lcook = new LCookToken();
		lcook.setAssertion(assertion());
		lcook.setLocation(config.getProperty("poa.location"));
		lcook.updateToken();

		LCookToken parsed = new LCookToken();
		parsed.setDataToken(format, lcook.getDataToken(format));
		assertEquals(lcook.getAssertion(), parsed.getAssertion());
		// Unlike the HCook test, the LCook round trip is expected to keep the assertion timestamp
		// exactly
		assertEquals(lcook.getAssertion().getTimestamp(), parsed.getAssertion().getTimestamp());
		assertEquals(lcook.toString(), parsed.toString());
		assertTrue(parsed.validateToken(config));

		long timeout = Long.parseLong(config.getProperty("poa.lcook_timeout"));
		// An assertion stamped poa.lcook_timeout seconds before now must already be refused
		parsed.getAssertion().setTimestamp(now - timeout);
		assertFalse(parsed.validateToken(config));
		// Restamps the assertion so the next two failures come only from location and consumer
		parsed.updateToken();
		parsed.setLocation("https://other.example.org/");
		assertFalse(parsed.validateToken(config));
		parsed.setLocation(config.getProperty("poa.location"));
		parsed.getAssertion().setConsumer("other-service");
		assertFalse(parsed.validateToken(config));
	}

	@Test
	public void gpoaCheckedTokenParsesBackAndTimesOut() {
		Assertion assertion = assertion();
		// The Global PoA's assertion carries no consumer; the round trip must give null back and
		// still compare equal
		assertion.setConsumer(null);
		assertion.setTimestamp(now);
		GPoACheckedToken token = new GPoACheckedToken(assertion, now + 60, "k3y");

		GPoACheckedToken parsed = new GPoACheckedToken();
		parsed.setDataToken(format, token.getDataToken(format));
		assertEquals(assertion, parsed.getAssertion());
		assertEquals(now + 60, parsed.getExpiryTime());
		assertEquals(now, parsed.getAssertion().getTimestamp());
		assertEquals("k3y", parsed.getKey());
		assertTrue(parsed.validateToken(config));

		// One second past expiry is enough to fail; the expiry is then restored so the next check
		// fails on the URL timeout alone
		parsed.setExpiryTime(now - 1);
		assertFalse(parsed.validateToken(config));
		parsed.setExpiryTime(now + 60);
		long urlTimeout = Long.parseLong(config.getProperty("poa.url_timeout"));
		parsed.getAssertion().setTimestamp(now - urlTimeout - 5);
		assertFalse(parsed.validateToken(config));
	}

	@Test
	public void gpoaErrorReplyParsesAndDoesNotValidate() {
		GPoACheckedToken error = new GPoACheckedToken();
		// The error reply keeps the field order expiry, timestamp, key after ERROR; it must parse
		// but never validate, even with both times in range
		error.setDataToken(format, "ERROR," + (now + 60) + "," + now + ",k3y");
		assertEquals(now + 60, error.getExpiryTime());
		assertEquals(now, error.getAssertion().getTimestamp());
		assertEquals("k3y", error.getKey());
		assertFalse(error.validateToken(config));
	}
}
