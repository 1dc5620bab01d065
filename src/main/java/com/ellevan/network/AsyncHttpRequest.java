/*
 * Runs an HTTP GET off the main thread for the first task parameter. A URL is used directly and
 * anything else is turned into one through its string form. A 200 response goes to readResponse,
 * whose result becomes the task result, while bad URLs, other status codes and request errors give
 * null.
 */
package com.ellevan.network;

import android.os.AsyncTask;

import com.github.kevinsawicki.http.HttpRequest;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AsyncHttpRequest<P, R> extends AsyncTask<P,Void, R> {
    public AsyncHttpRequest() {
        // The factory is set statically on HttpRequest, so it applies to every request made
        // through that library, not just to this task.
        HttpRequest.setConnectionFactory(new OkConnectionFactory());
    }

    @SuppressWarnings("unchecked")
	@Override
    protected R doInBackground(P... params) {
    	if ((params != null) && (params.length > 0))
    	{
    		if (params[0] instanceof URL)
    		{    			
    			return fetchFromUrl((URL)params[0]);
    		}
    		else if (params[0] instanceof String)
    		{
    			return fetchFromString((String)params[0]);
    		}
    		else
    		{
    			return fetchFromString(params[0].toString());
    		}
    	}
    	else
    	{
    		return fetchFromString(new String[1]);
    	}
    }
    
    private R fetchFromString(String... urls)
    {
		try {
			return fetchFromUrl(new URL(urls[0]));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		return null;
    }

    @SuppressWarnings("unchecked")
	private R fetchFromUrl(URL... urls)
    {
		try {
			final HttpRequest req = HttpRequest.get(urls[0]);
						
			if (HttpURLConnection.HTTP_OK == req.code())
			{
				return readResponse(req);
			}
		} catch (HttpRequest.HttpRequestException e) {
			e.printStackTrace();
		}
		
		return null;
    }
    
    /**
     * Subclasses override this to turn the response into R; this version only reads the status
     * code and returns null.
     */
    protected R readResponse(HttpRequest req)
    {
    	if (req != null)
    	{
    		req.code();
    	}
    	
    	return null;
    }
}
