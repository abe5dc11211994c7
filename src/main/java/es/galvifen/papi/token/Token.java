package es.galvifen.papi.token;

import es.galvifen.papi.assertion.Assertion;
import es.galvifen.papi.token.format.TokenFormat;

import java.io.Serializable;

/**
 * An abstract class that defines the classes that will extend this one and
 * represent different types of tokens
 */
public abstract class Token implements Serializable {

	/**
	 * Assertion embedded in this token
	 */
	protected Assertion assertion = new Assertion();

	/**
	 * Return the assertion that is embedded into this token
	 * 
	 * @return the assertion embedded in this token
	 */
	public Assertion getAssertion() {
		return assertion;
	}

	/**
	 * Sets the assertion for this token
	 * 
	 * @param assertion
	 *            the assertion for this token
	 */
	public void setAssertion(Assertion assertion) {
		this.assertion = assertion;
	}

	/**
	 * Create a serialized token
	 * 
	 * @param format
	 *            a token format to describe the final structure of the object
	 * @return a java object that can be either a string containing the data, such
	 *         as a string or a serialized object, such as a byte array
	 */
	public abstract Object getDataToken(TokenFormat format);

	/**
	 * Parses a serialized token and stores each of its attributes in the object
	 * 
	 * @param format
	 *            a token format to parse the structure of the object
	 * @param data
	 *            a java object that contains the data
	 */
	public abstract void setDataToken(TokenFormat format, Object data);

}
