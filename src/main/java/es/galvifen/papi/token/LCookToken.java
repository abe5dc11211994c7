package es.galvifen.papi.token;

import es.galvifen.papi.config.Config;
import es.galvifen.papi.token.format.TokenFormat;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Class that defines the Local Cookie Token format
 */
public class LCookToken extends Token {

	/**
	 * Log for the class
	 */
	private static Logger log = Logger.getLogger(LCookToken.class);

	/**
	 * The Constant serialVersionUID
	 */
	private static final long serialVersionUID = -6261276462796472875L;

	/**
	 * Stores the location that authenticated the user
	 */
	private String location;

	/**
	 * Returns the location that authenticated the user
	 * 
	 * @return the location embedded in the LCook token
	 */
	public String getLocation() {
		return location;
	}

	/**
	 * Sets the location that authenticated the user
	 * 
	 * @param location
	 *            the location for this LCook token
	 */
	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * Creates an object that can be serialized into an array of bytes and that can
	 * be sent back to the client
	 * 
	 * @param format
	 *            a token format to describe the final structure of the object
	 * @return a java object that contains the assertion
	 */
	public Object getDataToken(TokenFormat format) {
		List<Object> data = new LinkedList<Object>();
		data.add(0, this.assertion.getTimestamp());
		data.add(1, this.getLocation());
		data.add(2, this.assertion.getConsumer());
		data.add(3, format.composeAssertion(this.assertion));
		return format.composeList(data);
	}

	/**
	 * Parses the assertion from the overall data token received from the client
	 * 
	 * @param format
	 *            a token format to extract the assertion from a java object
	 * @param data
	 *            data received by the client
	 */
	public void setDataToken(TokenFormat format, Object data) {
		List list = format.decomposeList(data);

		/* Storage for the attributes without the token fields */
		List<Object> assertList = new LinkedList<Object>();
		for (int i = 3; i < list.size(); i++) {
			assertList.add(list.get(i));
		}
		this.assertion = format.decomposeAssertion(format.composeList(assertList));

		this.assertion.setTimestamp(Long.valueOf((String) list.get(0)));
		this.setLocation((String) list.get(1));
		this.assertion.setConsumer((String) list.get(2));
	}

	/**
	 * Updates the LCook setting an updated timestamp
	 */
	public void updateToken() {
		log.debug("Updating lcook");

		/* Update the assertion's timestamp */
		this.assertion.setTimestamp((System.currentTimeMillis() / 1000));
	}

	/**
	 * Check if the Lcook hasn't expired, if the location of the lcook is the same
	 * as the location of the PoA and if the consumer of the lcook is the same as
	 * the service_id of the PoA
	 * 
	 * @param config
	 *            a configuration object
	 * @return true if the validation process is successful
	 */
	public boolean validateToken(Config config) {
		long currentTime = System.currentTimeMillis() / 1000;
		long timeStamp = this.assertion.getTimestamp();
		long lcookTimeout = Long.valueOf(config.getProperty("poa.lcook_timeout")).longValue();

		if ((timeStamp + lcookTimeout) <= currentTime) {
			log.error("Token expired (" + timeStamp + "+" + lcookTimeout + ")>" + currentTime + ")");
			return false;
		}
		if (!this.getLocation().equals(config.getProperty("poa.location"))) {
			log.error("Location != Location of the PoA");
			return false;
		}
		if (!this.assertion.getConsumer().equals(config.getProperty("poa.service_id"))) {
			log.error("Consumer != Service ID of the PoA");
			return false;
		}
		return true;
	}

	/**
	 * Return a string that represents this token, and can be used for printing
	 * 
	 * @return the string that describes the attributes of this token and its
	 *         embedded assertion
	 */
	public String toString() {
		return "LCookToken: [location='" + this.getLocation() + "'] [assertion=" + this.assertion.toString()
				+ "]";
	}

}
