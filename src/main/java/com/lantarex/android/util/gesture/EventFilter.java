/*
 * Single-method predicate that decides whether an arbitrary event object is accepted.
 */
package com.lantarex.android.util.gesture;

public interface EventFilter
{
    boolean accepts(Object event);
}
