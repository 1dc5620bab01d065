/*
 * Supplies an Apache HttpClient SSL socket factory whose sockets come from its own TLS SSLContext.
 * Both socket methods delegate to that context, and the layered one also checks the host name
 * against the certificate. createDefaultFactory builds an instance with an empty key store and the
 * browser-compatible verifier.
 */
package com.ellevan.network;

import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class SSLSocketFactory8 extends SSLSocketFactory {  
    /**
     * Created with each instance; getInstance can throw NoSuchAlgorithmException, which the
     * constructor declares.
     */
    final SSLContext sslContext = SSLContext.getInstance("TLS");  

    private SSLSocketFactory8(KeyStore keyStore) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {  
        super(keyStore);  

        // default trust managers validate the server certificate chain
        sslContext.init(null, null, null);  
    }  

    @Override  
    public Socket createSocket() throws IOException {  
        return this.sslContext.getSocketFactory().createSocket();  
    }  

    @Override  
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {  
        SSLSocket sslSocket = (SSLSocket) this.sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        try {
            // On a host name mismatch the new socket is closed before the exception propagates.
            getHostnameVerifier().verify(host, sslSocket);
        } catch (IOException e) {
            sslSocket.close();
            throw e;
        }
        return sslSocket;
    }
    
    public static SSLSocketFactory createDefaultFactory(){
    	
    	try {
	        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
	        // Loading with null input gives the base class an empty key store.
	        trustStore.load(null, null);
	        
	        SSLSocketFactory socketFactory = new SSLSocketFactory8(trustStore);
	        
	        socketFactory.setHostnameVerifier(BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
	        
	        return socketFactory;
	        
    	} catch (GeneralSecurityException | IOException e) {
    		// Any setup failure yields null, so callers must check the result.
    		return null;
	    }
    }
    
    
}
