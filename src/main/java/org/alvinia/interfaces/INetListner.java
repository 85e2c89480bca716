/*
 * Listener told of connectivity changes, where true means connected.
 */
package org.alvinia.interfaces;

public interface INetListner {
	public void connectionEventTriggerd(boolean connected);

}
