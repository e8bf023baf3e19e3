/*
 * Binder that hands a bound client the service itself; the weak reference lets the service go
 * once it is destroyed, even while a client still holds the binder.
 */
package net.CyraTra.androidsouthsudannews21223;

import android.os.Binder;

import java.lang.ref.WeakReference;

public class ServiceBinder<T> extends Binder {

    final WeakReference<T> serviceReference;

    public ServiceBinder(T service) {
        serviceReference = new WeakReference<T>(service);
    }
}
