package es.galvifen.papi.token.format;

import es.galvifen.papi.assertion.Assertion;
import es.galvifen.papi.config.Config;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Class that will represent a TokenFormat formed by a String
 */
public class StringTokenFormat extends TokenFormat implements Serializable {
	/**
	 * Log for the class
	 */
	@SuppressWarnings("unused")
	private static Logger log = Logger.getLogger(StringTokenFormat.class);

	/**
	 * The Constant serialVersionUID
	 */
	private static final long serialVersionUID = 3342125731582751641L;

	/**
	 * The configuration object
	 */
	Config config;

	/**
	 * Creates a TokenFormat object given a configuration
	 * 
	 * @param config
	 *            a configuration object
	 */
	public StringTokenFormat(Config config) {
		this.config = config;
	}

	/**
	 * Composes a list of objects into a single java object containing the data
	 * 
	 * @param list
	 *            the list of objects that will be composed
	 * @return the java object composed by the list
	 */
	public Object composeList(List<Object> list) {
		int size = list.size();
		String data = "";
		String separator = config.getProperty("papi.attr_separator");
		for (int i = 0; i < (size - 1); i++) {
			String item = list.get(i).toString();
			data = data + item;
			data = data + separator;
		}
		// The last item gets no trailing separator
		data = data + list.get(size - 1).toString();
		return data;
	}

	/**
	 * Parses some data (object) into a list of objects
	 * 
	 * @param data
	 *            an object containing the data
	 * @return the list of objects decomposed from the data
	 */
	public List<Object> decomposeList(Object data) {
		List<Object> list = new LinkedList<Object>();
		String str = (String) data;
		String separator = config.getProperty("papi.attr_separator");
		String[] splitted = str.split(separator, -1);
		int length = splitted.length;
		for (int i = 0; i < length; i++) {
			list.add(i, splitted[i]);
		}
		return list;
	}

	/**
	 * Parses an assertion object into a java object
	 * 
	 * @param assertion
	 *            the assertion object that will be parsed into the java object
	 * @return the java object composed from the assertion
	 */
	@Override
	public Object composeAssertion(Assertion assertion) {
		String res = "";
		String separator = config.getProperty("papi.assert_separator");
		String valSeparator = config.getProperty("papi.value_assert_separator");
		String multivalSeparator = config.getProperty("papi.multivalue_assert_separator");

		// For every attribute of the assertion, get the
		// name and the values of the attribute
		// and extract all the contents by using an iterator
		Map<String, Set<Object>> attrs = assertion.getAttributes();
		Set<String> keys = attrs.keySet();
		Iterator<String> it = keys.iterator();
		while (it.hasNext()) {

			// Get the name of the attribute
			String nameAttr = it.next();
			// Get the values of the attribute
			Set<Object> data = attrs.get(nameAttr);
			// Get the iterator for the value attribute
			Iterator<Object> itData = data.iterator();
			// Get the value attribute
			String valueAttr = itData.next().toString();
			while (itData.hasNext()) {
				valueAttr = valueAttr + multivalSeparator + itData.next().toString();
			}

			if (!res.equals("")) {
				res = res + separator;
			}
			res = res + nameAttr + valSeparator + valueAttr;
		}
		// Put the original issuer to build next the assertion
		String issuerSeparator = config.getProperty("papi.issuer_assert_separator");
		res = res + issuerSeparator + assertion.getProducer();
		return res;
	}

	/**
	 * Parses an java object into a assertion object
	 * 
	 * @param data
	 *            the java object that will be parsed into the assertion object
	 * @return the assertion object composed from the java object
	 */
	public Assertion decomposeAssertion(Object data) {
		Assertion assertion = new Assertion();
		String separator = config.getProperty("papi.assert_separator");
		String valSeparator = config.getProperty("papi.value_assert_separator");
		String multivalSeparator = config.getProperty("papi.multivalue_assert_separator");
		String issuerSeparator = config.getProperty("papi.issuer_assert_separator");

		// Split the attributes part from the issuer of the assertion
		String dataElems = data.toString().substring(0, data.toString().lastIndexOf(issuerSeparator));
		String issuer = data.toString().substring(data.toString().lastIndexOf(issuerSeparator) + issuerSeparator.length());
		// Store the issuer of the assertion
		assertion.setProducer(issuer);
		// Get the attributes
		String[] attrs = dataElems.split(separator);
		for (int i = 0; i < attrs.length; i++) {
			String[] dataAttr = attrs[i].split(valSeparator, 2);
			// A part with no value separator holds no attribute (an assertion without attributes)
			if (dataAttr.length < 2) {
				continue;
			}
			for (String value : dataAttr[1].split(multivalSeparator, -1)) {
				assertion.addAttribute(dataAttr[0], value);
			}
		}
		return assertion;
	}

}
