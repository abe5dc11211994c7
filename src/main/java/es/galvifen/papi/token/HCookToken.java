package es.galvifen.papi.token;

import es.galvifen.papi.config.Config;
import es.galvifen.papi.token.format.TokenFormat;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.apache.log4j.Logger;

/**
 * Class that defines the hcook token which will be sent to the user
 */
public class HCookToken extends Token implements Serializable {
	/**
	 * Log for the class
	 */
	private static Logger log = Logger.getLogger(HCookToken.class);

	/**
	 * The Constant serialVersionUID
	 */
	private static final long serialVersionUID = -4468011169901251419L;

	/**
	 * Whether this hcook is temporary
	 */
	private boolean isTemporary;

	/**
	 * A randomly generated string to give the token a random behaviour
	 */
	private String randomBlock;

	/**
	 * Stores the location that authorized the user and that has generated this
	 * token
	 */
	private String location;

	/**
	 * Indicates the time until which the token is considered valid
	 */
	private long expiryTime;

	/**
	 * @return the expiryTime
	 */
	public long getExpiryTime() {
		return expiryTime;
	}

	/**
	 * @param expiryTime
	 *            the expiryTime to set
	 */
	public void setExpiryTime(long expiryTime) {
		this.expiryTime = expiryTime;
	}

	/**
	 * Returns the value of the 'isTemporary' flag from the token
	 * 
	 * @return the 'isTemporary' boolean flag from the token
	 */
	public boolean isTemporary() {
		return isTemporary;
	}

	/**
	 * Sets the 'isTemporary' flag for this hcook so other elements will know the
	 * type of the HCook
	 * 
	 * @param isTemporary
	 *            the isTemporary boolean value
	 */
	public void setTemporary(boolean isTemporary) {
		this.isTemporary = isTemporary;
	}

	/**
	 * Returns the string embedded in the hcook token that must be used for
	 * subsequent validations
	 * 
	 * @return the random string embedded in the token
	 */
	public String getRandomBlock() {
		return randomBlock;
	}

	/**
	 * Sets the string embedded in the hcook token that must be used for subsequent
	 * validations
	 * 
	 * @param randomBlock
	 *            the random string
	 */
	public void setRandomBlock(String randomBlock) {
		this.randomBlock = randomBlock;
	}

	/**
	 * Returns the location that authenticated the user
	 * 
	 * @return the location embedded in the hcook token
	 */
	public String getLocation() {
		return location;
	}

	/**
	 * Sets the location that was used
	 * 
	 * @param location
	 *            the location for this hcook token
	 */
	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * Creates a token object that can be serialized into an array of bytes or
	 * whatever the format specifies and that can be sent back to the consumer
	 * 
	 * @param format
	 *            a token format to describe the final structure of the object
	 * @return a java object that contains the assertion
	 */
	public Object getDataToken(TokenFormat format) {
		List<Object> data = new LinkedList<Object>();
		data.add(0, this.isTemporary);
		data.add(1, format.composeAssertion(this.assertion));
		data.add(2, this.getExpiryTime());
		data.add(3, this.randomBlock);
		data.add(4, this.location);
		data.add(5, this.assertion.getConsumer());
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

		/* Get the number of elements in the list */
		int length = list.size();

		this.isTemporary = Boolean.valueOf((String) list.get(0));

		/* Storage for the attributes without the token fields */
		List<Object> assertList = new LinkedList<Object>();
		for (int i = 1; i < (length - 4); i++) {
			assertList.add(list.get(i));
		}
		this.assertion = format.decomposeAssertion(format.composeList(assertList));

		this.setExpiryTime(Long.valueOf((String) list.get(length - 4)));
		this.randomBlock = (String) list.get(length - 3);
		this.location = (String) list.get(length - 2);
		this.assertion.setConsumer((String) list.get(length - 1));
	}

	/**
	 * Updates the HCook setting an updated expiry time and timestamp. It generates
	 * a new random block too
	 * 
	 * @param maxage
	 *            the maximum age of the token
	 * @param isTemporary
	 *            the boolean flag that indicates if this token is temporary or
	 *            not
	 */
	public void updateToken(int maxage, boolean isTemporary) {
		log.debug("Updating hcook");

		/* Update the assertion's timestamp and expiry time */
		this.assertion.setTimestamp((System.currentTimeMillis() / 1000));
		/* Generate a new random block */
		this.randomBlock = UUID.randomUUID().toString();
		this.setExpiryTime((System.currentTimeMillis() / 1000) + maxage);
		this.isTemporary = isTemporary;
	}

	/**
	 * Check if the HCook hasn't expired, if the location of the hcook is the same
	 * as the location of the PoA and if the consumer of the hcook is the same as
	 * the service_id of the PoA
	 * 
	 * @param config
	 *            a configuration object
	 * @return true if the validation process is successful
	 */
	public boolean validateToken(Config config) {
		long currentTime = System.currentTimeMillis() / 1000;

		if (currentTime > this.getExpiryTime()) {
			log.error("Token expired");
			return false;
		}
		if (!this.getLocation().equals(config.getProperty("poa.location"))) {
			log.error("Location != Location of the PoA");
			return false;
		}
		if (!this.assertion.getConsumer().equals(config.getProperty("poa.service_id"))) {
			log.error("Consumer != Servide ID of the PoA");
			return false;
		}
		return true;
	}

	/**
	 * HCook tokens only contain data; therefore the comparison will be based on
	 * whether their data is equal
	 * 
	 * @param hcook
	 *            an HCook token which will be compared against this one
	 * @return true if the objects contain the same data and false otherwise
	 */
	public boolean equalsData(HCookToken hcook) {
		/* This method compares strings by doing char-by-char comparisons */
		if (this.getAssertion().equals(hcook.getAssertion()) && this.isTemporary() == hcook.isTemporary()
				&& this.getRandomBlock().equals(hcook.getRandomBlock())
				&& this.getLocation().equals(hcook.getLocation())
				&& (this.getExpiryTime() == hcook.getExpiryTime())) {
			return true;
		}
		return false;
	}

	/**
	 * Return a string that represents this token, and can be used for printing
	 * 
	 * @return the string that describes the attributes of this token and its
	 *         embedded assertion
	 */
	public String toString() {
		return "HCookToken: [isTemporary=" + isTemporary() + "] [randomBlock=" + getRandomBlock()
				+ "] [location=" + getLocation() + "] [expiryTime=" + this.getExpiryTime() + "] [assertion="
				+ this.assertion.toString() + "]";
	}

}
