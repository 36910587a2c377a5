/*
 * Builds and caches a list of TelephonyManager objects: the default one, plus one for each further
 * active subscription whose subscriber id differs. It also matches a manager to its
 * SubscriptionInfo by ICC id. The list is filled on the first getManagers call made while
 * READ_PHONE_STATE is granted, and is reused after that. Without the permission, a one-element
 * list holding the default manager is returned and nothing is cached, so a later call can still
 * add the other SIMs.
 */
package com.raltatia.datacollection.system;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.permissions.PermissionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SimTelephonyProvider {
    private PermissionManager permissions;
    private SubscriptionManager subscriptionManager;
    /**
     * The cache is filled once, under this object's lock, and is read by later calls.
     */
    private List<TelephonyManager> managers;

    public SimTelephonyProvider(PermissionManager permissions,
                                SubscriptionManager subscriptionManager) {
        this.permissions = permissions;
        this.subscriptionManager = subscriptionManager;
        this.managers = new CopyOnWriteArrayList();
    }

    @SuppressLint({"MissingPermission"})
    private synchronized List<TelephonyManager> loadManagers() {
        // A non-empty list means an earlier call already filled the cache, so it is returned
        // unchanged.
        if (this.managers != null && !this.managers.isEmpty())
            return this.managers;

        Context app = AppContext.context;

        // With no context, or no telephony service below, the still-empty list is returned, so the
        // next call tries again.
        if (app == null) return this.managers;

        TelephonyManager defaultTm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        if (defaultTm == null) return this.managers;

        if (!permissions.isGranted(Manifest.permission.READ_PHONE_STATE)) {
            return Collections.singletonList(defaultTm); // not kept: the other SIMs are read once it is granted
        }
        this.managers.add(defaultTm);

        // createForSubscriptionId exists only from API 24, so older devices keep just the default
        // manager.
        if (Build.VERSION.SDK_INT < 24) {
            return this.managers;
        }
        // With fewer than two active subscriptions, the default manager already covers the only
        // SIM.
        if (subscriptionManager.getActiveSubscriptionInfoCount() < 2) {
            return this.managers;
        }

        // The set drops duplicate subscription ids before managers are created.
        Set<Integer> subscriptionSet = new HashSet();

        List<SubscriptionInfo> subscriptions = subscriptionManager.getActiveSubscriptionInfoList();
        if (subscriptions == null) return this.managers;
        for (SubscriptionInfo info : subscriptions) {
            subscriptionSet.add(info.getSubscriptionId());
        }

        String defaultSubscriberId = getSubscriberId(defaultTm);
        for (Integer subscription : subscriptionSet) {
            TelephonyManager realTm = defaultTm.createForSubscriptionId(subscription);
            if (this.managers.contains(realTm)) {
                continue;
            }

            String realTmSubscriberId = getSubscriberId(realTm);
            // A manager is left out only when both subscriber ids are known and equal, meaning it
            // stands for the same SIM as the default. When either id is null, the manager is kept.
            boolean isDifferent = (defaultSubscriberId == null)
                    || (realTmSubscriberId == null)
                    || !defaultSubscriberId.equals(realTmSubscriberId);
            if (isDifferent) {
                this.managers.add(realTm);
            }
        }

        return managers;
    }

    public synchronized List<TelephonyManager> getManagers() {
        // Returns a copy, so callers can change it without touching the cache.
        return new ArrayList<>(loadManagers());
    }

    /** The SIM's subscriber id, or null where Android keeps it from the app (from Android 10 on). */
    @SuppressLint("MissingPermission")
    private static String getSubscriberId(TelephonyManager tm) {
        try {
            return tm.getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * A null SIM serial (caught as NullPointerException) or a SecurityException counts as no
     * match.
     */
    @SuppressLint("MissingPermission")
    private static boolean matchesSim(TelephonyManager tm, SubscriptionInfo subscriptionInfo) {
        try {
            return tm.getSimSerialNumber().equals(subscriptionInfo.getIccId());
        } catch (NullPointerException | SecurityException e) {
            return false;
        }
    }

    /**
     * Returns the first active subscription whose ICC id equals the manager's SIM serial. It
     * returns null when the permission is missing, there is no subscription manager or list, or
     * nothing matches.
     */
    public SubscriptionInfo findSubscription(TelephonyManager tm) {
        if (!permissions.isGranted(Manifest.permission.READ_PHONE_STATE)) {
            return null;
        }
        if (subscriptionManager == null) {
            return null;
        }
        List<SubscriptionInfo> subscriptions = subscriptionManager.getActiveSubscriptionInfoList();
        if (subscriptions == null) {
            return null;
        }
        SubscriptionInfo res = null;
        for (SubscriptionInfo info : subscriptions) {
            if (matchesSim(tm, info)) {
                res = info;
                break;
            }
        }
        return res;
    }
}
