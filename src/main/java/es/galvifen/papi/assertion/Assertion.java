package es.galvifen.papi.assertion;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * An assertion about a user: its attributes, each with one or more values,
 * the issuer (producer) that made it, the consumer it is meant for and when
 * it was made
 */
public class Assertion implements Serializable {

	/**
	 * The Constant serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The values of each attribute, by attribute name
	 */
	private Map<String, Set<Object>> attributes = new LinkedHashMap<String, Set<Object>>();

	/**
	 * The issuer of the assertion
	 */
	private String producer;

	/**
	 * The service the assertion is meant for
	 */
	private String consumer;

	/**
	 * When the assertion was made, in seconds
	 */
	private long timestamp;

	/**
	 * Returns the attributes of the assertion
	 * 
	 * @return the values of each attribute, by attribute name
	 */
	public Map<String, Set<Object>> getAttributes() {
		return attributes;
	}

	/**
	 * Adds a value to an attribute, which may already have others
	 * 
	 * @param name
	 *            the name of the attribute
	 * @param value
	 *            the value to add
	 */
	public void addAttribute(String name, String value) {
		Set<Object> values = attributes.get(name);
		if (values == null) {
			values = new LinkedHashSet<Object>();
			attributes.put(name, values);
		}
		values.add(value);
	}

	/**
	 * @return the issuer of the assertion
	 */
	public String getProducer() {
		return producer;
	}

	/**
	 * @param producer
	 *            the issuer of the assertion
	 */
	public void setProducer(String producer) {
		this.producer = producer;
	}

	/**
	 * @return the service the assertion is meant for
	 */
	public String getConsumer() {
		return consumer;
	}

	/**
	 * @param consumer
	 *            the service the assertion is meant for
	 */
	public void setConsumer(String consumer) {
		this.consumer = consumer;
	}

	/**
	 * @return when the assertion was made, in seconds
	 */
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * @param timestamp
	 *            when the assertion was made, in seconds
	 */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Two assertions are equal when their attributes, producer and consumer are;
	 * the timestamp is not compared
	 * 
	 * @param obj
	 *            the object to compare with
	 * @return true if both assertions hold the same data
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof Assertion)) {
			return false;
		}
		Assertion other = (Assertion) obj;
		return attributes.equals(other.attributes) && Objects.equals(producer, other.producer)
				&& Objects.equals(consumer, other.consumer);
	}

	/**
	 * @return a hash code of the data that equals compares
	 */
	public int hashCode() {
		return Objects.hash(attributes, producer, consumer);
	}

	/**
	 * Return a string that represents this assertion, and can be used for
	 * printing
	 * 
	 * @return the string that describes the fields of this assertion
	 */
	public String toString() {
		return "Assertion: [producer=" + producer + "] [consumer=" + consumer + "] [timestamp=" + timestamp
				+ "] [attributes=" + attributes + "]";
	}
}
