/*
 * Finds players on the local network by DNS-SD and passes each to the search tab. initializeNsd
 * must run first: it fetches the NsdManager and builds the discovery listener once, keeping it on
 * later calls. discoverServices and stopDiscovery start and stop that one listener, and the
 * discovering flag turns repeated calls into no-ops. Each found service is resolved, and its host
 * address and port are joined into the Device's ip, so host H and port 80 give "H:80".
 */
package com.quavilix.amatilinea.Utils;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

import com.quavilix.amatilinea.Models.Device;
import com.quavilix.amatilinea.StartScreen.SearchFragment;

/**
 * Discovers players announced as "_http._tcp." services through Android's NsdManager. Each service
 * found is resolved and handed to the search tab as a Device named after the service, at
 * host:port.
 */
public class NsdHelper {
    private static final String SERVICE_TYPE = "_http._tcp.";

    private Context mContext;
    private SearchFragment mFragment;
    private NsdManager mNsdManager;
    private NsdManager.DiscoveryListener mDiscoveryListener;
    /**
     * NsdManager throws when asked to stop a listener it does not hold, or to start one twice.
     */
    private boolean discovering = false;

    public NsdHelper(Context context, SearchFragment fragment) {
        mContext = context;
        mFragment = fragment;
    }

    public void initializeNsd() {
        mNsdManager = (NsdManager) mContext.getSystemService(Context.NSD_SERVICE);
        // A repeat call keeps the existing listener, so stopDiscovery always passes NsdManager the
        // same instance discovery was started with.
        if (mDiscoveryListener == null) {
            mDiscoveryListener = new NsdManager.DiscoveryListener() {
                @Override
                public void onDiscoveryStarted(String serviceType) {
                    Log.d("NSD", "discovery started");
                }

                @Override
                public void onServiceFound(NsdServiceInfo service) {
                    Log.d("NSD", "service found: " + service.getServiceName());
                    // A resolve listener serves one request at a time, so each service gets its
                    // own.
                    mNsdManager.resolveService(service, new NsdManager.ResolveListener() {
                        @Override
                        public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                            Log.d("NSD", "resolve failed: " + errorCode);
                        }

                        @Override
                        public void onServiceResolved(NsdServiceInfo serviceInfo) {
                            // Called only after a successful resolve, when the service info
                            // carries host and port; the service name, not the address, identifies
                            // the device.
                            mFragment.addNewDevice(new Device(serviceInfo.getServiceName(),
                                    serviceInfo.getHost().getHostAddress() + ":" + serviceInfo.getPort()));
                        }
                    });
                }

                @Override
                public void onServiceLost(NsdServiceInfo service) {
                    Log.d("NSD", "service lost: " + service.getServiceName());
                }

                @Override
                public void onDiscoveryStopped(String serviceType) {
                    Log.d("NSD", "discovery stopped");
                }

                @Override
                public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                    Log.d("NSD", "start discovery failed: " + errorCode);
                    // Clearing the flag lets a later discoverServices call try again, since the
                    // failed start left nothing to stop.
                    discovering = false;
                }

                @Override
                public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                    Log.d("NSD", "stop discovery failed: " + errorCode);
                }
            };
        }
    }

    public void discoverServices() {
        if (!discovering) {
            // Set before the call so that a failure reported through onStartDiscoveryFailed can
            // clear it again.
            discovering = true;
            mNsdManager.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, mDiscoveryListener);
        }
    }

    public void stopDiscovery() {
        if (discovering) {
            // Cleared first, so a second stop, or tearDown after stopDiscovery, skips the
            // NsdManager call.
            discovering = false;
            mNsdManager.stopServiceDiscovery(mDiscoveryListener);
        }
    }

    public void tearDown() {
        // Only stops discovery; the manager and listener are kept, so discoverServices can start
        // again without initializeNsd.
        stopDiscovery();
    }
}
