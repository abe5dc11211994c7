package es.galvifen.papi.config;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The settings of the PoA, read from a Java properties file. getProperty
 * returns null for a setting that is not set
 */
public class Config extends Properties {

	/**
	 * The Constant serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Loads the settings from a properties file
	 * 
	 * @param fileName
	 *            the path of the properties file
	 * @throws IOException
	 *             if the file can't be read
	 */
	public Config(String fileName) throws IOException {
		InputStream in = new FileInputStream(fileName);
		try {
			load(in);
		} finally {
			in.close();
		}
	}
}
