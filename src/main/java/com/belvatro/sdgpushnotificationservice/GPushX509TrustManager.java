/*
 * Provides an X509TrustManager that forwards every check to the platform's default X509 trust
 * manager, which the constructor finds once; the instance keeps no other state.
 */
package com.belvatro.sdgpushnotificationservice;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 接入服务器证书校验：交给系统默认的信任管理器校验证书链
 */
public class GPushX509TrustManager implements X509TrustManager
{
	private X509TrustManager m_defaultTrustManager = null;
	
	public GPushX509TrustManager() throws NoSuchAlgorithmException, KeyStoreException
	{
		TrustManagerFactory trustMgrFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A null KeyStore makes the factory load the platform's default certificate store.
		trustMgrFactory.init((KeyStore) null);
		
		// The first X509TrustManager found is kept. If none is found, the constructor throws
		// KeyStoreException, so a constructed instance never has a null delegate.
		for (TrustManager trustMgr : trustMgrFactory.getTrustManagers())
		{
			if (trustMgr instanceof X509TrustManager)
			{
				m_defaultTrustManager = (X509TrustManager) trustMgr;
				break;
			}
		}
		
		if (null == m_defaultTrustManager)
		{
			throw new KeyStoreException("no default X509TrustManager");
		}
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String strAuthType) throws CertificateException
	{
		m_defaultTrustManager.checkClientTrusted(chain, strAuthType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String strAuthType) throws CertificateException
	{
		// A CertificateException from the default manager reaches the caller unchanged.
		m_defaultTrustManager.checkServerTrusted(chain, strAuthType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers()
	{
		return m_defaultTrustManager.getAcceptedIssuers();
	}
}
