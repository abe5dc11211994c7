/*
 * Checks that TokenFormatFactory gives StringTokenFormat by default and for the name "string" and
 * refuses any other name with a PAPIException. Also checks that lists and assertions compose into
 * strings and decompose back equal, using a separator taken from the settings.
 */
package es.galvifen.papi.token.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import es.galvifen.papi.assertion.Assertion;
import es.galvifen.papi.config.Config;
import es.galvifen.papi.exception.PAPIException;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Jobs 7 and 8: choosing a token format, and the strings of lists and
 * assertions
 */
public class StringTokenFormatTest {

	@Test
	public void factoryGivesStringFormatAndRefusesOthers() throws Exception {
		Config config = new Config("src/main/resources/papi.properties");
		assertTrue(TokenFormatFactory.getDefaultTokenFormat(config) instanceof StringTokenFormat);
		assertTrue(TokenFormatFactory.getTokenFormat("string", config) instanceof StringTokenFormat);
		try {
			// Any unknown name must throw, with the name in the message
			TokenFormatFactory.getTokenFormat("xml", config);
			fail();
		} catch (PAPIException e) {
			assertEquals("TokenFormat xml not supported", e.getMessage());
		}
	}

	@Test
	public void listsAndAssertionsComeBackEqual() throws Exception {
		Config config = new Config("src/main/resources/papi.properties");
		// Set before the factory call, so the format built from this config puts ~ between list
		// items
		config.setProperty("papi.attr_separator", "~");
		TokenFormat format = TokenFormatFactory.getDefaultTokenFormat(config);
		List<Object> list = Arrays.<Object>asList("a", "b", "c");
		assertEquals("a~b~c", format.composeList(list));
		assertEquals(list, format.decomposeList("a~b~c"));
		// A trailing separator gives an empty last item instead of being dropped: "a~" becomes a
		// and ""
		assertEquals(Arrays.<Object>asList("a", ""), format.decomposeList("a~"));

		Assertion assertion = new Assertion();
		assertion.addAttribute("uid", "alice");
		assertion.addAttribute("role", "staff");
		assertion.addAttribute("role", "admin");
		assertion.setProducer("idp.example.org");
		Object data = format.composeAssertion(assertion);
		// Attributes are joined by ';', each as name=values with values joined by '&', then '@'
		// and the producer; consumer and timestamp are not in the string, and both are unset here
		// so equality still holds
		assertEquals("uid=alice;role=staff&admin@idp.example.org", data);
		assertEquals(assertion, format.decomposeAssertion(data));

		// Empty values, a value holding the value separator, and no attributes at all
		Assertion empty = new Assertion();
		empty.setProducer("idp.example.org");
		// An assertion with no attributes must come back equal too
		assertEquals(empty, format.decomposeAssertion(format.composeAssertion(empty)));
		empty.addAttribute("nick", "");
		empty.addAttribute("role", "staff");
		empty.addAttribute("role", "");
		// YWI= ends with '=', the character that parts a name from its values in the layout above
		empty.addAttribute("hash", "YWI=");
		assertEquals(empty, format.decomposeAssertion(format.composeAssertion(empty)));
	}
}
