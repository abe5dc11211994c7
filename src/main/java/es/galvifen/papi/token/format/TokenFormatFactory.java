package es.galvifen.papi.token.format;

import es.galvifen.papi.config.Config;
import es.galvifen.papi.exception.PAPIException;

/**
 * A factory that creates TokenFormat objects.
 */
public class TokenFormatFactory {

	/**
	 * Identifier of the string based token format.
	 */
	public static String STRING_TOKEN_FORMAT = "string";

	/**
	 * Creates a TokenFormat object associated with a default format
	 * 
	 * @param config
	 *            a configuration object
	 * @return the default TokenFormat object
	 */
	public static TokenFormat getDefaultTokenFormat(Config config) {
		return new StringTokenFormat(config);
	}

	/**
	 * Build a TokenFormat object given a format name and a configuration object
	 * 
	 * @param format
	 *            a string that represents a format
	 * @param config
	 *            a configuration object
	 * @return the TokenFormat object embedding the format
	 * @throws PAPIException
	 *             in case of an invalid TokenFormat indication
	 */
	public static TokenFormat getTokenFormat(String format, Config config) throws PAPIException {
		if (format.equals(STRING_TOKEN_FORMAT)) {
			return new StringTokenFormat(config);
		}
		throw new PAPIException("TokenFormat " + format + " not supported");
	}
}
