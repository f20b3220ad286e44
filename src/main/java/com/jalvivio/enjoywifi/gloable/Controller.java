/*
 * Holds the shared EventBus; it stays null until initEventBus runs.
 */
package com.jalvivio.enjoywifi.gloable;

import de.greenrobot.event.EventBus;

public class Controller {
	public static EventBus eventBus;
	public static void initEventBus(){
	    eventBus=new EventBus();
	}
}
