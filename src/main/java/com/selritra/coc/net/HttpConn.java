/*
 * Base for network worker threads. Each subclass runs as a Thread, holds a SelritraService
 * reference and its own DefaultHttpClient, and builds GET or POST requests that carry their own
 * timeouts. Subclasses decide how a proxy is applied or removed through the two abstract hooks,
 * and mProxy starts as null.
 */
package com.selritra.coc.net;

import com.selritra.coc.service.SelritraService;

import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public abstract class HttpConn extends Thread {

	/**
	 * Each HttpConn instance gets its own client, created when the object is built.
	 */
	protected DefaultHttpClient mHttpclient = new DefaultHttpClient();
	protected HttpHost mProxy = null;
	protected SelritraService mService = null;

	//设置代理
	public abstract void setProxy();
	//去除代理
	public abstract void removeProxy();
	
	protected HttpConn(SelritraService service){
		mService = service;
	}
	public HttpPost generateHttpPost(String url, int socketTimeout,
			int connectionTimeout) {
		HttpPost post = new HttpPost(url);
		// The timeouts are set on this request's own params, so they affect only this request.
		// setParameter returns the params object, which is what lets the two calls chain.
		post.getParams()
		.setParameter(HttpConnectionParams.SO_TIMEOUT, socketTimeout)
		.setParameter(HttpConnectionParams.CONNECTION_TIMEOUT,
				connectionTimeout);
		return post;
	}
	
	public HttpGet generateHttpGet(String url, int socketTimeout,
			int connectionTimeout) {
		HttpGet get = new HttpGet(url);
		// Same as generateHttpPost: both timeouts are attached to this GET alone.
		get.getParams()
				.setParameter(HttpConnectionParams.SO_TIMEOUT, socketTimeout)
				.setParameter(HttpConnectionParams.CONNECTION_TIMEOUT,
						connectionTimeout);
		return get;
	}

}
