/*
 * Turns a JSON server response into an experiment update. If the runner has a parser that reports
 * the response handled, the update ends at once with onUpdateDone(false). Otherwise an
 * ExperimentSpec is built, the header named by messages[3] is read from the connection, and the
 * spec goes to the manager with an UpdateCompleteTask that later reports onUpdateDone(true). JSON
 * and config failures are logged, and run then ends without calling onUpdateDone.
 */
package com.apptimize;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class ResponseParseTask extends Task {

    final JSONObject response;
    final ConnectionRunner runner;
    /**
     * Four strings built at class load: index 3 names a response header, and indexes 0 to 2 are
     * log messages.
     */
    private final static String messages[];
    final HttpURLConnection connection;
    final String urlsHash;

    ResponseParseTask(ConnectionRunner runner, JSONObject response, HttpURLConnection connection, String urlsHash) {
        super();
        this.runner = runner;
        this.response = response;
        this.connection = connection;
        this.urlsHash = urlsHash;
    }

    @Override
    public void run() {
    	try{
    		if(runner.parser != null)
    		{
    			//Throws JSONException
    			runner.parser.parse(response);
    			if(runner.parser.isHandled()){
    				runner.onUpdateDone(false);
    				return;
    			}
    		}
    		ExperimentSpec spec = ExperimentSpec.fromJson(response, runner.storeOwner);
    		String s = connection.getHeaderField(messages[3]);
    		Logger.debugLocal(ConnectionRunner.TAG, messages[2]);
    		runner.manager.processEventWithCallback(spec, urlsHash, s, new UpdateCompleteTask(this));
    	}catch(JSONException e){
    		Logger.errorThrowable(ConnectionRunner.TAG, messages[0], e);
    	}catch(ConfigException e){
    		Logger.errorThrowable(ConnectionRunner.TAG, messages[1], e);
    	}
    }

	// Decodes the XOR-obfuscated strings at class load.
	static {
	    String s[] = new String[4];
	    for (int j = 0; j < s.length; j++) {
	        char[] c = "".toCharArray();
	        for (int i=0; c.length > i; i++) {
	          switch (i % 5) {
	            case 0 : c[i] = (char) (c[i] ^ 58); break;
	            case 1 : c[i] = (char) (c[i] ^ 43); break;
	            case 2 : c[i] = (char) (c[i] ^ 55); break;
	            case 3 : c[i] = (char) (c[i] ^ 74); break;
	            default: c[i] = (char) (c[i] ^ 35); break;
	          }
	        }
	        s[j] = new String(c).intern();
	    }
	    messages = s;
	}
}
