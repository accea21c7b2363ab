/*
 * Supplies an Apache HttpClient SSLSocketFactory whose sockets come from its own TLS SSLContext,
 * initialised with the platform default key managers, trust managers and randomness. The
 * constructor passes the trust store to the superclass and sets browser-compatible host name
 * checking. The layered createSocket checks the host name on each socket it wraps.
 * getSocketFactory builds an empty keystore of the default type and returns the factory, or null
 * if construction throws.
 */
package com.belvatro.sdgpushnotificationservice;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * SSL socket factory, to enable GPush use https protocol
 */
public class GPushSSLTrustAllSocketFactory extends SSLSocketFactory
{
	/**
	 * This context is set in the constructor, and both createSocket methods build their sockets
	 * from it.
	 */
	private SSLContext m_sslContext;
	
	public GPushSSLTrustAllSocketFactory(KeyStore truststore) throws
			Throwable 
	{
		super(truststore);
		
		try
		{
			m_sslContext = SSLContext.getInstance("TLS");
			// Default trust managers verify the server certificate chain
			m_sslContext.init(null, 
					null,
					null);
			setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		}
		catch(Exception exp)
		{
			
		}
    }

	@Override
	public Socket createSocket(Socket socket, 
			String strHost, 
			int nPort, 
			boolean bIsAutoClose)
			throws IOException, UnknownHostException 
	{
		// This wraps an already connected socket in TLS; bIsAutoClose decides whether closing the
		// TLS socket also closes the socket underneath.
		Socket sslSocket = m_sslContext.getSocketFactory().createSocket(socket, 
				strHost,
				nPort, 
				bIsAutoClose);
		// Check that the certificate matches the requested host
		getHostnameVerifier().verify(strHost, (SSLSocket) sslSocket);
		return sslSocket;
	}

	@Override
	public Socket createSocket() 
			throws IOException 
	{
		// Returns an unconnected socket from the same context.
		return m_sslContext.getSocketFactory().createSocket();
	}
	
	public static SSLSocketFactory getSocketFactory()
    {
        SSLSocketFactory sslSocketFactory = null;
        try
        {
            // Loading with a null stream creates an empty store, which is used only by the
            // superclass constructor.
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
            sslSocketFactory = new GPushSSLTrustAllSocketFactory(trustStore);
        }
        catch(Throwable e)
        {
        	e.printStackTrace();
        }
        // This is null if anything was thrown, so callers must handle a null factory.
        return sslSocketFactory;
    }
}
