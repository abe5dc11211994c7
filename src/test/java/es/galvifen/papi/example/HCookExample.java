package es.galvifen.papi.example;

import es.galvifen.papi.config.Config;
import es.galvifen.papi.token.HCookToken;
import es.galvifen.papi.token.format.TokenFormat;
import es.galvifen.papi.token.format.TokenFormatFactory;
import es.galvifen.papi.token.handler.CookieHandler;

import javax.servlet.http.Cookie;

import org.apache.log4j.BasicConfigurator;

/**
 * Does a PoA's part: builds an HCook from the attributes given on the command
 * line, puts it into a cookie and reads it back. The settings file is the
 * system property papi.config, or the shipped sample
 */
public class HCookExample {

	/**
	 * Runs the example
	 * 
	 * @param args
	 *            the attributes, as name=value; a name may come more than once
	 * @throws Exception
	 *             if the settings, the key file or the cookie can't be read
	 */
	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.err.println("usage: HCookExample name=value [name=value ...]");
			System.exit(1);
		}
		BasicConfigurator.configure();
		Config config = new Config(System.getProperty("papi.config", "src/main/resources/papi.properties"));
		TokenFormat format = TokenFormatFactory.getDefaultTokenFormat(config);

		HCookToken hcook = new HCookToken();
		for (String arg : args) {
			String[] pair = arg.split("=", 2);
			hcook.getAssertion().addAttribute(pair[0], pair[1]);
		}
		hcook.getAssertion().setProducer("example-idp");
		hcook.getAssertion().setConsumer(config.getProperty("poa.service_id"));
		hcook.setLocation(config.getProperty("poa.location"));
		hcook.updateToken(3600, false);

		CookieHandler handler = new CookieHandler(config);
		Cookie cookie = new Cookie("hcook", "");
		handler.fillTransportObject(cookie, hcook, format, "poa.hcook_key");
		System.out.println("cookie: " + cookie.getValue());

		HCookToken read = new HCookToken();
		handler.fillToken(cookie, read, format, "poa.hcook_key");
		System.out.println("read back: " + read);
		System.out.println("validateToken: " + read.validateToken(config));
		System.out.println("equalsData: " + read.equalsData(hcook));
	}
}
