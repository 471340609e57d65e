/*
 * Holds one observable value of type T, optionally persisted through SettingsManager under its
 * name. setValue stores the value, writes it through when mShouldStore is set, then _notify checks
 * each observer's flag set before calling it, and posts the optional event on the shared EventBus.
 * value() lazily loads a persisted value, and construction reads it before applying the default,
 * so a stored value wins over the constructor's aValue.
 */
package com.quaravex.nitro.tools;

import com.quaravex.nitro.interfaces.Observing;
import com.quaravex.nitro.managers.SettingsManager;

import java.util.EnumSet;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

public class Property<T> {

    // event bus to optionally fire events on
    private static EventBus mBus    = EventBus.getDefault();

    // property name (used for persistence)
    private String mName;

    // event to post when updated
    private Object mEvent;

    // cached value
    private T mValue;

    // whether the property should be persisted or not
    private boolean mShouldStore;

    // whether to store the property securely on device
    private boolean mSecure;

    // map of currently registered observers (and closures to execute upon property updates)
    private ConcurrentHashMap<Object, WeakHashMap> mObservers = new ConcurrentHashMap<>();

    public interface NotificationEvent {
        
        void setNewValue(Object newValue);
        void setOldValue(Object oldValue);

    }
    
    // notification flags
    public enum NotificationFlag {
        NULLED,
        CHANGED,
        INITIALIZED,
        UPDATED
    }

    private void _init(String aName, T aValue, boolean shouldStore, Object event, boolean secure) {
        mName           = aName;
        mShouldStore    = shouldStore;
        mEvent          = event;
        mSecure         = secure;

        // Only when nothing is stored is the default set, which also persists it and posts mEvent,
        // though no observer can be registered yet.
        if( value() == null) {
            setValue(aValue);
        }
    }

    /**
     * Example: with only CHANGED, a set from "a" to "a" is skipped while UPDATED alone would fire;
     * null to "a" matches CHANGED, UPDATED and INITIALIZED. Comparison uses equals(), not
     * identity.
     */
    private synchronized void _notify(T oldValue, T newValue) {
        for(WeakHashMap pairing : mObservers.values()) {
            EnumSet<NotificationFlag> flags = (EnumSet<NotificationFlag>) pairing.get("flags");
            // observers registered without flags are always notified
            boolean willNotify  = flags == null;
            if(flags != null) {
                // CHANGED
                if(flags.contains(NotificationFlag.CHANGED) &&
                        ((newValue != null && !newValue.equals(oldValue))
                            || (newValue == null && oldValue != null))) {
                    willNotify = true;
                }
                // UPDATED
                if(flags.contains(NotificationFlag.UPDATED) &&
                        (newValue != null)) {
                    willNotify = true;
                }
                // NULLED
                if(flags.contains(NotificationFlag.NULLED) &&
                        (newValue == null)){
                    willNotify = true;
                }
                // INITIALIZED
                if(flags.contains(NotificationFlag.INITIALIZED) &&
                        (oldValue == null) && (newValue != null)){
                    willNotify = true;
                }
            }
            if(!willNotify) continue;
            ((Observing<T>)pairing.get("callback")).onUpdate(newValue);

        }
        // Posted on every set, whether or not any observer was called, reusing the same event
        // object each time.
        if(mEvent != null) {
            mBus.post(mEvent);
        }
    }

    // set event bus to use for all notifications
    public static void setEventBus(EventBus newBus) {
        // Static, so the new bus applies to every Property instance, including existing ones.
        mBus = newBus;
    }

    // checks if observer is registered
    public boolean isRegistered(Object observer) {
        return mObservers.containsKey(observer);
    }

    /**
     * Keyed by owner, so registering the same owner again replaces its callback and flags; null
     * flags make the callback run on every set.
     */
    public synchronized void observe(Object owner, final EnumSet<NotificationFlag> flags, final Observing<T> callback) {
        mObservers.put(owner, new WeakHashMap<String, Object>() {
            {
                put("callback", callback);
                put("flags", flags);
            }
        });
    }

    public void onAnyChanged(Object owner, Observing<T> callback) {
        // UPDATED covers every non-null new value and NULLED every null one, so this callback runs
        // on each setValue.
        this.observe(owner, EnumSet.of(
                NotificationFlag.INITIALIZED,
                NotificationFlag.CHANGED,
                NotificationFlag.NULLED,
                NotificationFlag.UPDATED), callback);
    }

    public void onChanged(Object owner, Observing<T> callback) {
        this.observe(owner, EnumSet.of(NotificationFlag.CHANGED), callback);
    }

    public void onUpdated(Object owner, Observing<T> callback) {
        this.observe(owner, EnumSet.of(NotificationFlag.UPDATED), callback);
    }

    public synchronized void removeObserver(Object observer) {
        mObservers.remove(observer);
    }
    
    public Property(String aName, T aValue, boolean shouldStore, Object event) {
        _init(aName, aValue, shouldStore, event, false);
    }

    public Property(String aName, T aValue, boolean shouldStore) {
        _init(aName, aValue, shouldStore, null, false);
    }

    public Property(String aName, T aValue) {
        _init(aName, aValue, false, null, false);
    }

    public Property(String aName, T aValue, boolean shouldStore, Object event, boolean secure) {
        _init(aName, aValue, shouldStore, event, secure);
    }

    /**
     * Callbacks run while this property's lock is held, after mValue has already been replaced.
     */
    public synchronized void setValue(T aValue) {
        T oldValue  = mValue;
        mValue      = aValue;
        if(mShouldStore) {
            SettingsManager.storeValue(mName, aValue, mSecure);
        }
        _notify(oldValue, aValue);
    }

    public synchronized T value() {
        // A missing stored value leaves mValue null, so the fetch repeats on each read.
        if(mValue == null && mShouldStore) {
            mValue = (T) SettingsManager.fetchValue(mName, mSecure);
        }
        return mValue;
    }
    
    
}
