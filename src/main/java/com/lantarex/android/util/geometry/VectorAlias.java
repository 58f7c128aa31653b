/*
 * Empty public subclass that gives VectorBase a public no-argument constructor.
 */
package com.lantarex.android.util.geometry;

import com.lantarex.android.util.geometry.base.VectorBase;

public class VectorAlias<T extends Number> extends VectorBase<T>
{
}
