/*
 * Hands out request codes, each one once, so that no two PendingIntents of the app replace each
 * other.
 */
package net.CyraTra.androidsouthsudannews21223;

import java.util.concurrent.atomic.AtomicInteger;

final class RequestCodeGenerator {

    private static final AtomicInteger last = new AtomicInteger(1000);

    static int next() {
        return last.incrementAndGet();
    }
}
