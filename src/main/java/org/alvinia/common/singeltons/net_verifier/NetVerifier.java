/*
 * Keeps one process-wide connected flag and passes connectivity changes on to registered
 * listeners. The lazily built single instance reads the active network once when it is
 * constructed, through the application context from App, so connectedToNet has an answer before
 * any broadcast arrives. Each onReceive call, forwarded from NetReciver, queries
 * ConnectivityManager again, overwrites the flag and then calls every registered listener with the
 * new value.
 */
package org.alvinia.common.singeltons.net_verifier;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Vector;

import org.alvinia.common.singeltons.App;
import org.alvinia.interfaces.INetListner;

public class NetVerifier {
    private boolean sConnected = false;
    private Vector<INetListner> sListeners;

    private NetVerifier() {
        ConnectivityManager cm = (ConnectivityManager) App.getInstance().getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as connected, and no active network (null)
        // counts as disconnected.
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();

        this.sConnected = isConnected;
    }

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile NetVerifier instance;

    public static NetVerifier getInstance() {
        if (instance == null) {
            synchronized (NetVerifier.class) {
                if (instance == null) {
                    instance = new NetVerifier();
                }
            }
        }

        return instance;
    }

    /*
     * Check if the receiver report connectiveity
     */
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        sConnected = isConnected;

        // The list is only created on the first registration, so while no one has registered,
        // nothing is notified.
        if (sListeners != null)
            for (INetListner listner : sListeners) {
                listner.connectionEventTriggerd(isConnected);
            }
    }

    public void registerListner(INetListner listner) {
        if (sListeners == null)
            sListeners = new Vector<>();

        sListeners.add(listner);

    }

    public void removeListner(INetListner listner) {
        if (sListeners != null) {
            sListeners.remove(listner);
        }
    }

    public boolean connectedToNet() {
        return sConnected;
    }


}
