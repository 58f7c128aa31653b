package com.draronor.discoverykit;

/**
 * Ids of the data-binding variables (the binding compiler generates this class in a Gradle build).
 * ConnectionSettingsActivityBindingImpl.setVariable takes viewModel as 1.
 */
public class BR {
    public static final int _all = 0;

    public static final int viewModel = 1;
}
