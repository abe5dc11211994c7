/*
 * Base for token transports: each handler keeps the configuration and its own AES cipher, created
 * in the constructor, and subclasses move a token's data into and out of a transport object in a
 * given format using a named key.
 */
package es.galvifen.papi.token.handler;

import es.galvifen.crypt.AESTool;
import es.galvifen.papi.config.Config;
import es.galvifen.papi.exception.PAPIException;
import es.galvifen.papi.token.Token;
import es.galvifen.papi.token.format.TokenFormat;

public abstract class TokenHandler {
    protected AESTool cipher ; 
    protected Config config;  
    
    public TokenHandler(Config config) {
        this.config= config;
        cipher = new AESTool();
    }

    public AESTool getAESCipher() {
        return cipher;
    }

    public abstract void fillToken(Object transportObject, Token token,  TokenFormat format, String key) throws PAPIException  ;
    
    public abstract void fillTransportObject(Object transportObject, Token token,  TokenFormat format, String key) throws PAPIException ;
    
    
}
