/*
 * Maps select, insert, update and delete onto RequestWeb against one endpoint made of
 * Define.Server plus a relative path. The selects and delete use the HttpClient path with GET or
 * DELETE, while insert and update send form bodies by POST. Results arrive later on the Handler
 * given to the constructor.
 */
package pkg.zerahan.meet_zrh.parser;

import android.os.Bundle;
import android.os.Handler;

import pkg.zerahan.meet_zrh.data.Define;

public class RequestWebDao extends RequestWeb implements WebBaseDaoImpl {
	
	String url;
	/**
	 * Ends with "&" so the bundle's fields join straight after it; with an empty bundle that "&"
	 * is left trailing.
	 */
	String prefixPut = "_method=PUT&properties=properties&";
	
	public RequestWebDao( Handler handle, int what, String url ) {
		super(handle, what);
		setUrl(url);
	}

	public RequestWebDao(Handler handle, String url) {
		super(handle);
		setUrl(url);
	}

	public void setUrl( String url ) {
		// The server is prefixed on every call, so pass only the relative path, never a URL this
		// method already built.
		this.url = Define.Server + url;
	}
	
	@Override
	public void select() {
		try {
			requestJson(url, Define.WEB_GET);
		} catch (Exception e) {
			// Exceptions raised while building the request are only printed, so the Handler gets
			// no message for them.
			e.printStackTrace();
		}
	}

	@Override
	public void select(RestUrlData item) {
		try {
			requestJson(url + stringToUrl(item), Define.WEB_GET);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void select(Bundle item) {
		try {
			requestJson(url + bundleToUrl(item), Define.WEB_GET);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void insert(final Bundle item) {
		// insert and update use the HttpURLConnection path, with the bundle as a form body.
		requestJson(url, Define.WEB_POST, bundleToWebData(item) );
    }

	// update is sent as a POST carrying a "_method=PUT" override
	@Override
	public void update(Bundle item) {
		requestJson(url, Define.WEB_POST, prefixPut + bundleToWebData(item) );
	}

	@Override
	public void delete(RestUrlData item) {
		try {
			requestJson(url + stringToUrl(item), Define.WEB_DELETE);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

}
