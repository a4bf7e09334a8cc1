/*
 * Callback for handler changes, plus an identity string that unregisterListener uses to find the
 * listener to remove.
 */
package com.valberen.gde.resources;

public interface ResourceListener
{
	public void onResourceChanged(String HandlerName,int ChangedState,String DataSource,ResourceData<?> Data);
	public String getListenerIdentity();
}
