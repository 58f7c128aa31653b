package com.lantarex.android.common.environment;

/*
 * Class used to represent that string environment value.
 */
public class StringEnvironment extends EnvironmentState<String>
{
    private String value;

    @Override
    protected String createDefaultValue() { return this.getDefaultValue(); }

    @Override
    protected void registerValues()
    {
        // string values don't need to be registered, ignore
    }

    public String getValue()
    {
        // A null value falls back to the default, so clearing to null reads back as the default.
        return this.value != null ? this.value : this.getDefaultValue();
    }

    @Override
    public void setEnvironmentValue(String value)
    {
        // this is done instead of just calling super because
        // the super keeps track of the string to match it to
        // keys that are registered, which we don't need to do
        // for string values
        String prevValue = this.getValue();

        this.value = value;

        // Posts the raw new value, which may be null, while prevValue already has the fallback
        // applied.
        this.valueChanged.fire(prevValue, this.value );
    }

    protected String getDefaultValue() { return ""; }
}
