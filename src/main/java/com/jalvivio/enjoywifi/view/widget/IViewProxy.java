package com.jalvivio.enjoywifi.view.widget;

import android.content.Context;
import android.view.View;

import com.jalvivio.enjoywifi.gloable.Controller;
import com.jalvivio.enjoywifi.gloable.HContext;

/**
 * Subclasses build their view in createView. setData subscribes the proxy to the event bus.
 */
public abstract class IViewProxy<T>{
	protected View view;
	public void setData(T t)
	{
		if (!Controller.eventBus.isRegistered(this)) {
			Controller.eventBus.register(this);
		}
	}
	/**
	 * Unregisters from the event bus once an event arrives.
	 * @param result
	 */
	public void onEventMainThread(HContext result) {
		// The first delivered event unsubscribes, so each setData call gets one event. Subclasses
		// that override this must call super to keep that behavior.
		Controller.eventBus.unregister(this);
	}
	/**
	 * Creates the view instance.
	 * context: origin Context
	 * return:View
	 */
	public abstract View createView(Context context);
	protected class UserHeadOnClickListener implements View.OnClickListener
	{
		private String shelfno;
		public UserHeadOnClickListener(String shelfno)
		{
			this.shelfno = shelfno;
		}
		@Override
		public void onClick(View v) 
		{
			switch (v.getId()) 
			{
				default:
					break;
			}
		}
		
	}
}
