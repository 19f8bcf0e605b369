package pkg.zerahan.meet_zrh.parser;

import android.os.Bundle;
import android.os.Handler;

import pkg.zerahan.meet_zrh.data.Define;

public class RequestWebDao extends RequestWeb implements WebBaseDaoImpl {
	
	String url;
	/**
	 * Ends with "&" so the bundle fields follow directly, e.g. "...&properties=properties&name=x".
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
		// Every path is relative to Define.Server.
		this.url = Define.Server + url;
	}
	
	@Override
	public void select() {
		try {
			// Errors raised while building the request are only printed, and the handler gets no
			// message.
			requestJson(url, 1 );
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void select(RestUrlData item) {
		try {
			requestJson(url + stringToUrl(item), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void select(Bundle item) {
		try {
			requestJson(url + bundleToUrl(item), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void insert(final Bundle item) {
		// insert and update use the HttpURLConnection path, with the bundle as a form body.
		requestJson(url, 2, bundleToWebData(item) );
    }

	// update is sent as a POST carrying a "_method=PUT" override
	@Override
	public void update(Bundle item) {
		requestJson(url, 2, prefixPut + bundleToWebData(item) );
	}

	@Override
	public void delete(RestUrlData item) {
		try {
			requestJson(url + stringToUrl(item), 4);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

}
