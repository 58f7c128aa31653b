/*
 * Defines the data-binding entry point for the connection settings screen. It exposes two radio
 * buttons, a nested ToolbarBinding and a bindable ConnectionSettingsModel. The static inflate and
 * bind methods go through ViewDataBinding, which creates the subclass for the
 * activity_connection_settings layout. setViewModel is left abstract so that subclass decides how
 * a new model is stored. Overloads without a component use DataBindingUtil's default component,
 * and the deprecated overloads take one explicitly.
 */
package com.draronor.discoverykit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.draronor.discoverykit.R;
import com.draronor.discoverykit.usecases.connectionSettings.ConnectionSettingsModel;

public abstract class ConnectionSettingsActivityBinding extends ViewDataBinding {
  @NonNull
  public final RadioButton radioProduction;

  @NonNull
  public final RadioButton radioStg;

  /**
   * Nested binding for the toolbar part of the layout. It is built from the toolbar view by the
   * subclass.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  /**
   * Read by getViewModel and written only by the subclass's setViewModel. It stays null until a
   * model is set.
   */
  @Bindable
  protected ConnectionSettingsModel mViewModel;

  /**
   * _localFieldCount is passed straight to ViewDataBinding. Concrete subclasses supply the views
   * already found in the layout.
   */
  protected ConnectionSettingsActivityBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RadioButton radioProduction, RadioButton radioStg,
      ToolbarBinding toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.radioProduction = radioProduction;
    this.radioStg = radioStg;
    this.toolbar = toolbar;
  }

  public abstract void setViewModel(@Nullable ConnectionSettingsModel viewModel);

  @Nullable
  public ConnectionSettingsModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ConnectionSettingsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default component so callers need not pass one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ConnectionSettingsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates activity_connection_settings and returns the binding for it. The
    // type argument fixes the result type without a cast at the call site.
    return ViewDataBinding.<ConnectionSettingsActivityBinding>inflateInternal(inflater, R.layout.activity_connection_settings, root, attachToRoot, component);
  }

  @NonNull
  public static ConnectionSettingsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is neither attached nor given parent layout params.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ConnectionSettingsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ConnectionSettingsActivityBinding>inflateInternal(inflater, R.layout.activity_connection_settings, null, false, component);
  }

  /**
   * Binds to an already inflated view using the default component.
   */
  public static ConnectionSettingsActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ConnectionSettingsActivityBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Calls ViewDataBinding's static bind with the layout id. The cast fails if the view was
    // inflated from another layout's binding.
    return (ConnectionSettingsActivityBinding)bind(component, view, R.layout.activity_connection_settings);
  }
}
