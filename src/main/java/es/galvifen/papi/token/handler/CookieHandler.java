/*
 * Carries a token inside an HTTP cookie value. fillToken reads the cookie, URL-decodes it,
 * decrypts it with the named key and stores the result in the token in the given format.
 * fillTransportObject does the reverse: it encrypts the token's formatted data and URL-encodes it
 * into the cookie. Keys are loaded from files whose paths come from the configuration, the first
 * time a key name is missing from the inherited cipher, so later calls with that name skip the
 * file read.
 */
package es.galvifen.papi.token.handler;

import es.galvifen.papi.config.Config;
import es.galvifen.papi.exception.PAPIException;
import es.galvifen.papi.token.Token;
import es.galvifen.papi.token.format.TokenFormat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.servlet.http.Cookie;

import org.apache.log4j.Logger;

public class CookieHandler extends TokenHandler {

     
    private static Logger log = Logger.getLogger(CookieHandler.class);

    public CookieHandler(Config config) {
        super(config);
        
    }
    
    public void fillToken(Object transportObject, Token token, TokenFormat format, String key ) throws PAPIException {
        // The transport object must be a Cookie; any other type fails with a ClassCastException.
        Cookie cookie= (Cookie)transportObject;
        String data = cookie.getValue();
        if(!cipher.hasKey(key)) {
            addKey(key);
        }
        try {
            // URL decoding comes before decryption, the reverse of fillTransportObject, which
            // encrypts first and URL-encodes last so the cipher text can be stored as a cookie
            // value.
            String decoded = cipher.decode(key, URLDecoder.decode(data, "UTF-8"));
            token.setDataToken(format, decoded);
        } catch (UnsupportedEncodingException e) {
            throw new PAPIException(e);
        }
    }

    public void fillTransportObject(Object transportObject, Token token, TokenFormat format, String key) throws PAPIException {
        Cookie cook= (Cookie)transportObject;
        if(!cipher.hasKey(key)) {
            addKey(key);
        }
        String dataToken = token.getDataToken(format).toString();
        String encoded = cipher.encode(key,dataToken );
        try {
            cook.setValue(URLEncoder.encode(encoded,"UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new PAPIException(e);
        }

    }


    // Loads the raw key from the file whose path is configured under nameKey.
    private void addKey(String nameKey) throws PAPIException {
        String keyPath= config.getProperty(nameKey);
        if(keyPath==null)
            throw new PAPIException("Couldn't load key "+ nameKey);
        File f = new File(keyPath);
        FileInputStream stream=null;
        try {
            stream  = new FileInputStream(f);
        } catch (FileNotFoundException e) {
            throw new PAPIException(e);
        }
        // Every byte of the file becomes part of the key, so the key file holds nothing but the
        // raw key.
        int size= (int) f.length();
        byte[] rawKey = new byte[size];
        try {
            stream.read(rawKey,0, size);
            stream.close();
        } catch (IOException e) {
            throw new PAPIException(e);
        }
        cipher.addKey(nameKey, rawKey);
    }
}
