package com.apptimize;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class ResponseParseTask extends Task {

    final JSONObject val$response;
    final ConnectionRunner runner;
    private final static String messages[];
    final HttpURLConnection val$httpURLConnection;
    final String val$urlsHash;

    ResponseParseTask(ConnectionRunner connectionrunner, JSONObject jsonobject, HttpURLConnection httpurlconnection, String s) {
        super();
        runner = connectionrunner;
        val$response = jsonobject;
        val$httpURLConnection = httpurlconnection;
        val$urlsHash = s;
    }

    @Override
    public void run() {
    	try{
    		if(runner.parser != null)
    		{
    			//Throws JSONException
    			runner.parser.parse(val$response);
    			if(runner.parser.isHandled()){
    				runner.onUpdateDone(false);
    				return;
    			}
    		}
    		ExperimentSpec experimentspec = ExperimentSpec.fromJson(val$response, runner.storeOwner);
    		String s = val$httpURLConnection.getHeaderField(messages[3]);
    		Logger.debugLocal(ConnectionRunner.TAG, messages[2]);
    		runner.connector.processEventWithCallback(experimentspec, val$urlsHash, s, new UpdateCompleteTask(this));
    	}catch(JSONException jsonexception){
    		Logger.errorThrowable(ConnectionRunner.TAG, messages[0], jsonexception);
    	}catch(ConfigException apptimizeexception){
    		Logger.errorThrowable(ConnectionRunner.TAG, messages[1], apptimizeexception);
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
