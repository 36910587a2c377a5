/*
 * Resolves a URL's host to an IP address and a canonical host name on an AsyncTask background
 * thread, then reports the result or a failure to a callback. The callback is held only through a
 * WeakReference, so if nothing else references it, it may be collected and nothing is delivered.
 * Callbacks run on the background thread, not the main thread.
 */
package com.raltatia.datacollection.system;

import android.os.AsyncTask;
import android.os.Build;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

public final class HostResolver {
    public static void resolveHost(String url, HostResolver.ResolveCallback callback) {
        // From API 11 the task is sent explicitly to the shared thread-pool executor, so several
        // lookups can run at once; older levels use plain execute.
        if (Build.VERSION.SDK_INT >= 11) {
            HostResolver.ResolveTask
                    task = new HostResolver.ResolveTask(callback);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        } else {
            new HostResolver.ResolveTask(callback).execute(url);
        }

    }

    public interface ResolveCallback {
        void onResolved(String ipAddress, String hostname, String url);

        void onFailure();
    }

    private static final class ResolveTask
            extends AsyncTask<String, Object, Void> {
        private WeakReference<HostResolver.ResolveCallback> callbackRef;

        ResolveTask(HostResolver.ResolveCallback callback) {
            this.callbackRef = new WeakReference(callback);
        }

        @Override
        protected final Void doInBackground(String... urls) {
            return resolve(urls);
        }

        /**
         * Only the first URL is used. Unknown hosts, malformed URLs and security errors go to
         * onFailure; other runtime errors are not caught here.
         */
        private Void resolve(String... urls) {
            String url = urls[0];
            // The callback is taken once, before the lookup, and may already be null if it was
            // collected.
            HostResolver.ResolveCallback callback = this.callbackRef.get();
            try {
                URL urlObj = new URL(url);
                InetAddress address = InetAddress.getByName(urlObj.getHost());
                String ipAddress = address.getHostAddress();
                // getCanonicalHostName may perform a reverse lookup; if it cannot get a name, it
                // returns the textual IP address.
                String hostname = address.getCanonicalHostName();
                if (callback != null) {
                    callback.onResolved(ipAddress, hostname, url);
                }
            } catch (UnknownHostException | SecurityException | MalformedURLException ignored) {
                if (callback != null) {
                    callback.onFailure();
                }
            }

            return null;
        }
    }
}
