/*
 * Immutable two-value holder whose equality and hash depend on both values, with null allowed in
 * either slot.
 */
package com.dalretra.wlan.utils;

import java.io.Serializable;

public final class MyPair<A extends Object, B extends Object> implements Serializable
{
    private static final long serialVersionUID = 1L;
    public final A first;
    public final B second;

    private MyPair(final A first, final B second)
    {
        this.first = first;
        this.second = second;
    }

    public static <A extends Object, B extends Object> MyPair<A, B> of(final A first, final B second)
    {
        return new MyPair<A, B>(first, second);
    }

    @Override
    public boolean equals(final Object obj)
    {
        boolean result = false;
        // Requires exactly the same class. Each value matches when both are null or when equals
        // says so.
        if (obj != null && getClass() == obj.getClass())
        {
            MyPair other = (MyPair) obj;
            result = (this.first == other.first || (this.first != null && this.first.equals(other.first))) &&
                    (this.second == other.second || (this.second != null && this.second.equals(other.second)));
        }
        return result;
    }

    @Override
    public int hashCode()
    {
        // If first hashes to 1 and second to 2, this gives (259 + 1) * 37 + 2 = 9622, and a null
        // value counts as 0.
        return (259 + (this.first != null ? this.first.hashCode() : 0)) * 37 +
                (this.second != null ? this.second.hashCode() : 0);
    }

    @Override
    public String toString()
    {
        return String.format("Pair[%s,%s]", this.first, this.second);
    }
}
