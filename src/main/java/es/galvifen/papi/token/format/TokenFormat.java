package es.galvifen.papi.token.format;

import es.galvifen.papi.assertion.Assertion;

import java.io.Serializable;
import java.util.List;

/**
 * An abstract class that defines how should some data be formatted
 */
public abstract class TokenFormat implements Serializable {
	/**
	 * Composes a list of objects into a single java object containing the data
	 * 
	 * @param list
	 *            the list of objects that will be composed
	 * @return the java object composed by the list
	 */
	abstract public Object composeList(List<Object> list);

	/**
	 * Parses some data (object) into a list of objects
	 * 
	 * @param data
	 *            an object containing the data
	 * @return the list of objects decomposed from the data
	 */
	abstract public List<Object> decomposeList(Object data);

	/**
	 * Parses an assertion object into a java object
	 * 
	 * @param assertion
	 *            the assertion object that will be parsed into the java object
	 * @return the java object composed from the assertion
	 */
	abstract public Object composeAssertion(Assertion assertion);

	/**
	 * Parses an java object into a assertion object
	 * 
	 * @param data
	 *            the java object that will be parsed into the assertion object
	 * @return the assertion object composed from the java object
	 */
	abstract public Assertion decomposeAssertion(Object data);
}
