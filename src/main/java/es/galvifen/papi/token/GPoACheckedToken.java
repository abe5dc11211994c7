package es.galvifen.papi.token;

import es.galvifen.papi.assertion.Assertion;
import es.galvifen.papi.config.Config;
import es.galvifen.papi.token.format.TokenFormat;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Class that defines the checked token sent to the Global PoA
 */
public class GPoACheckedToken extends Token {
	/**
	 * Log for the class
	 */
	private static Logger log = Logger.getLogger(GPoACheckedToken.class);

	/**
	 * The Constant serialVersionUID
	 */
	private static final long serialVersionUID = 6727726214676548154L;

	/**
	 * Stores the time until which the token can be considered valid
	 */
	private long expiryTime = 0;

	/**
	 * Stores the symmetric key that will be used to encrypt the response sent back
	 * to the client
	 */
	private String key = "";

	/**
	 * Records whether the information that was sent in the token hasn't been
	 * tamper-proofed
	 */
	private boolean valid = true;

	/**
	 * Create an empty GPoACheckedToken object
	 * 
	 */
	public GPoACheckedToken() {
		super();
		this.valid = true;
	}

	/**
	 * Create a new GPoACheckedToken object from an IdP assertion, the expiry time
	 * and the symmetric key
	 * 
	 * @param assertion
	 *            an IdP assertion
	 * @param expiryTime
	 *            the time until the token can be considered valid
	 * @param key
	 *            the symmetric key
	 */
	public GPoACheckedToken(Assertion assertion, long expiryTime, String key) {
		super();
		this.assertion = assertion;
		this.expiryTime = expiryTime;
		this.key = key;
		this.valid = true;
	}

	/**
	 * Return the time until which this token is valid
	 * 
	 * @return the time until the token can be considered valid
	 */
	public long getExpiryTime() {
		return expiryTime;
	}

	/**
	 * Set the time until which this token is valid
	 * 
	 * @param expiryTime
	 *            the time until the token can be considered valid
	 */
	public void setExpiryTime(long expiryTime) {
		this.expiryTime = expiryTime;
	}

	/**
	 * Return the symmetric key embedded in this token
	 * 
	 * @return the symmetric key
	 */
	public String getKey() {
		return key;
	}

	/**
	 * Set the symmetric key embedded in this token
	 * 
	 * @param key
	 *            the symmetric key
	 */
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * Creates a token object that can be serialized into an array of bytes or
	 * whatever the format specifies and that can be sent back to the Local PoAs
	 * 
	 * @param format
	 *            a token format to describe the final structure of the object
	 * @return a java object that contains the assertion
	 */
	public Object getDataToken(TokenFormat format) {
		List<Object> list = new LinkedList<Object>();
		list.add(0, format.composeAssertion(this.assertion));
		list.add(1, String.valueOf(this.expiryTime));
		list.add(2, String.valueOf(this.assertion.getTimestamp()));
		list.add(3, this.key);
		return format.composeList(list);
	}

	/**
	 * Parses the assertion from the overall data token received from the Local PoA
	 * 
	 * @param format
	 *            a token format to extract the assertion from a java object
	 * @param data
	 *            data received from the Local PoA
	 */
	public void setDataToken(TokenFormat format, Object data) {
		List list = format.decomposeList(data);
		if (list.get(0).equals("ERROR") && list.size() == 4) {
			this.valid = false;
		} else {
			// List of objects (excluding the expiry time, the timestamp and the key)
			List<Object> assertList = new LinkedList<Object>();

			for (int i = 0; i < list.size() - 3; i++) {
				assertList.add(list.get(i));
			}
			// Decompose the final assertion and get the timestamp for the assertion
			this.assertion = format.decomposeAssertion(format.composeList(assertList));
		}
		this.expiryTime = Long.parseLong((String) list.get(list.size() - 3));
		long timestamp = Long.parseLong((String) list.get(list.size() - 2));
		this.assertion.setTimestamp(timestamp);
		this.key = (String) list.get(list.size() - 1);
	}

	/**
	 * Check if the token hasn't been tamper-proofed, if its expiry time hasn't
	 * exceeded with respect to the current time and if it's not going to be
	 * invalidated by the URL timeout
	 * 
	 * @param config
	 *            a configuration object
	 * @return true if the validation process is successful
	 */
	public boolean validateToken(Config config) {
		long now = System.currentTimeMillis() / 1000;
		// In order to read the 'url timeout'
		long urlTimeout = Long.valueOf(config.getProperty("poa.url_timeout")).longValue();
		boolean notExpired = now <= this.getExpiryTime();
		if (!notExpired) {
			log.error("GPoA checked token expired: " + "([now=" + now + "] <= [expiry time=" + this.getExpiryTime()
					+ "]");
		}
		boolean withinUrlTimeout = (this.assertion.getTimestamp() + urlTimeout) >= now;
		if (!withinUrlTimeout) {
			log.error("GPoA checked token expired: ([timestamp=" + this.assertion.getTimestamp() + "] + [urlTimeout="
					+ urlTimeout + "]) >= [now=" + now + "]");
		}
		return (valid && notExpired && withinUrlTimeout);
	}
}
