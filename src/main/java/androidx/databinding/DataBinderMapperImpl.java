package androidx.databinding;

import android.view.View;

import com.draronor.discoverykit.BR;
import com.draronor.discoverykit.R;
import com.draronor.discoverykit.databinding.ConnectionSettingsActivityBindingImpl;

/**
 * The mapper that DataBindingUtil loads under this name (the Android Gradle plugin generates it in
 * a Gradle build). The app has one data-binding layout: activity_connection_settings.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    /** The tag that the binding compiler gives the root of activity_connection_settings. */
    private static final String ACTIVITY_CONNECTION_SETTINGS_TAG = "layout/activity_connection_settings_0";

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.activity_connection_settings) {
            return new ConnectionSettingsActivityBindingImpl(component, view);
        }
        return null;
    }

    /** No data-binding layout has a merge root, so several roots never map to a binding. */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return ACTIVITY_CONNECTION_SETTINGS_TAG.equals(tag) ? R.layout.activity_connection_settings : 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        switch (id) {
            case BR._all:
                return "_all";
            case BR.viewModel:
                return "viewModel";
            default:
                return null;
        }
    }
}
