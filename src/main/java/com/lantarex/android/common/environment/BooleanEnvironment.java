/*
 * Maps the environment strings "0" and "1" to false and true; an empty string maps to
 * defaultValue, which is false unless a subclass overrides it.
 */
package com.lantarex.android.common.environment;

/*
 * Class used to represent a boolean environment value.
 */
public class BooleanEnvironment extends EnvironmentState<Boolean>
{
    @Override
    protected Boolean createDefaultValue() { return this.defaultValue(); }

    @Override
    protected void registerValues()
    {
        putValue("0", false);
        putValue("1", true);
    }

    protected Boolean defaultValue() { return false; }
}
