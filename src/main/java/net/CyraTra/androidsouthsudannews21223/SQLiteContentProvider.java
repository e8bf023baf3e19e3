/*
 * Abstract provider base holding one per-thread Boolean flag, null until set.
 */
package net.CyraTra.androidsouthsudannews21223;

import android.content.ContentProvider;

public abstract class SQLiteContentProvider extends ContentProvider
{
    private final ThreadLocal<Boolean> batchFlag = new ThreadLocal<>();
}
