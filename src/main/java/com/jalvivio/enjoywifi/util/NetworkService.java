/*
 * Checks reachability by sending an HTTP GET through afinal's FinalHttp and reporting the outcome
 * to a caller's Handler. getNetworkService hands out one shared instance, and getNetwork fires the
 * request. Mycallback then posts a Message whose what is the caller's index and whose obj is
 * Boolean true on success or false on failure.
 */
package com.jalvivio.enjoywifi.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class NetworkService {

    public static NetworkService ns = null;

    private FinalHttp fh = null;
    private Context  context;
    public NetworkService(Context context){
        fh = new FinalHttp();
        fh.configTimeout(3000);
        this.context=context;
    }

    /**
     * The first caller's context is kept, and the arguments of later calls are ignored.
     */
    public static NetworkService getNetworkService(Context context) {
        if (ns == null) {
            ns = new NetworkService(context);
            return ns;
        }
        return ns;
    }

    public synchronized void getNetwork(Handler mHandler,int index){
        // A random query value makes each request URL different.
        fh.get("https://www.baidu.com/?&math=" + Math.random(),new Mycallback(mHandler, index));
    }
    
    class Mycallback extends AjaxCallBack<String>{
        private Handler mHandler;
        private int index;
        public Mycallback(Handler mHandler,int index) {
            this.mHandler=mHandler;
            this.index=index;
        }

		@Override
		public void onFailure(Throwable t, String strMsg) {
			Message m = mHandler.obtainMessage();
			m.what=index;
			m.obj=false;
			mHandler.sendMessage(m);
		}

		@Override
		public void onSuccess(String response) {
			Message m = mHandler.obtainMessage();
			m.what=index;
			m.obj=true;
			mHandler.sendMessage(m);
		}
    }
}
