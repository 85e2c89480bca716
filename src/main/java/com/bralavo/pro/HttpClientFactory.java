package com.bralavo.pro;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpClientFactory {

	static public HttpClient createHttpClientWithUserAgent(String userAgent) {
		return createHttpClientWithSsl(userAgent, false);
	}
	
	static public HttpClient createHttpClientWithSsl(String userAgent, 
			boolean ignoreSslValidations) {
		return createHttpClient(userAgent, ignoreSslValidations, null);
	}
	
	static public HttpClient createHttpClient(String userAgent, 
			boolean ignoreSslValidations, HttpParams params) {
		
		if (null == params) {
			params = new BasicHttpParams();
			
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			
			if (!TextUtils.isEmpty(userAgent)) { 
				HttpProtocolParams.setUserAgent(params, userAgent);
			}
		}
		
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", 
				PlainSocketFactory.getSocketFactory(), 80));
		
		// https checks hostnames unless relaxed; a relaxed client relaxes a factory of its own, on
		// the default trust store, and the shared factory keeps its checks
		SSLSocketFactory ssf = SSLSocketFactory.getSocketFactory();
		if (ignoreSslValidations) {
			X509HostnameVerifier hnv = SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER;
			try {
				ssf = new SSLSocketFactory((KeyStore) null);
				ssf.setHostnameVerifier(hnv);
			} catch (GeneralSecurityException e) {
				// the shared factory serves, with its checks
			}
		}
		schemeRegistry.register(new Scheme("https", ssf, 443));
		
		ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, 
				schemeRegistry);
		
		return new DefaultHttpClient(cm, params);		
	}
	
	
	static public HttpClient createDefaultHttpClient(boolean ignoreSslErrors) {
		return createHttpClientWithSsl("Android", ignoreSslErrors);
	}
	
	static public HttpClient createHttpClientWithParams(boolean ignoreSslErrors, 
			HttpParams params) {
		return createHttpClient("Android", ignoreSslErrors, params);
	}
	

	static public boolean isNetworkConnected() {
		Context app = LibraryManager.getApplication();
		Object service = app.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		boolean connected = false;
		if (service != null && 
				service instanceof ConnectivityManager) {
			
			NetworkInfo info = ((ConnectivityManager)service).
					getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				connected = true;
			}
		}
		return connected;
	}
}
