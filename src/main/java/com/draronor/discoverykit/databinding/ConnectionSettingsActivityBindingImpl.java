/*
 * Implements the connection settings data binding: it maps the inflated tree into view slots,
 * builds the nested toolbar binding and keeps a dirty-flag word under a lock. A static table maps
 * three view ids to slots 1 to 3 of a four-slot array, and slot 0 holds the root. Setting the view
 * model only stores it, and executeBindings only clears the dirty flags, so no view is updated
 * from the model. The constructor marks the binding dirty and requests a rebind straight away.
 */
package com.draronor.discoverykit.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draronor.discoverykit.R;

public class ConnectionSettingsActivityBindingImpl extends ConnectionSettingsActivityBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the array mapBindings returns. Slot 0 is kept for the
        // root, so the four slots are 0 to 3.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.radio_production, 2);
        sViewsWithIds.put(R.id.radio_stg, 3);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ConnectionSettingsActivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root's tree and fills a four-slot array, slot 0 for the root and
        // slots 1 to 3 for the ids in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ConnectionSettingsActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 local fields, so no observable field is watched, which matches onFieldChange
        // always returning false. The toolbar slot is wrapped with ToolbarBinding.bind, or left
        // null when that slot is empty.
        super(bindingComponent, root, 0
            , (android.widget.RadioButton) bindings[2]
            , (android.widget.RadioButton) bindings[3]
            , (bindings[1] != null) ? com.draronor.discoverykit.databinding.ToolbarBinding.bind((android.view.View) bindings[1]) : null
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the tag on the root view now that mapping has used it.
        this.mboundView0.setTag(null);
        // Stores this binding on the root view so it can be found from that view later.
        setRootTag(root);
        // Called last, once every field is set, so a rebind never sees missing views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any non-zero value means bindings are pending. Setting this one bit replaces
                // whatever flags were there.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads the flags under the same lock the writers use.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 1 is accepted, and it is cast to the model type. Any other id leaves
        // the binding unchanged and returns false.
        if (1 == variableId) {
            setViewModel((com.draronor.discoverykit.usecases.connectionSettings.ConnectionSettingsModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.draronor.discoverykit.usecases.connectionSettings.ConnectionSettingsModel ViewModel) {
        // Only stores the model. No dirty bit is set and no rebind is requested here.
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false, because no observable fields are registered.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clears the pending state. Nothing from the model is written to the views here.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
