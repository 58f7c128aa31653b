/*
 * Gives typed access to the system check screen: its two buttons, its RecyclerView and its
 * passed-count TextView, under a RelativeLayout root. inflate builds the layout and hands it to
 * bind. bind looks up each view in a fixed order and either returns a complete binding or throws
 * for the first view it cannot find. A binding therefore never holds a partial set of views.
 */
package com.draronor.discoverykit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draronor.discoverykit.R;

public final class ActivitySystemCheckBinding implements ViewBinding {

    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final Button systemCheckBtnDone;

    @NonNull
    public final Button systemCheckBtnTest;

    @NonNull
    public final RecyclerView systemCheckRecycler;

    @NonNull
    public final TextView systemCheckTxtPassed;

    /**
     * Private, so the inflate and bind factories below are the only way to build one, and every
     * field is set.
     */
    private ActivitySystemCheckBinding(@NonNull RelativeLayout rootView, @NonNull Button systemCheckBtnDone, @NonNull Button systemCheckBtnTest, @NonNull RecyclerView systemCheckRecycler, @NonNull TextView systemCheckTxtPassed) {
        this.rootView = rootView;
        this.systemCheckBtnDone = systemCheckBtnDone;
        this.systemCheckBtnTest = systemCheckBtnTest;
        this.systemCheckRecycler = systemCheckRecycler;
        this.systemCheckTxtPassed = systemCheckTxtPassed;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySystemCheckBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySystemCheckBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false so the parent only supplies layout params. Attaching
        // happens in one place, at the addView call below.
        View root = inflater.inflate(R.layout.activity_system_check, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivitySystemCheckBinding bind(@NonNull View rootView) {

        // id is reassigned just before each lookup, so once a lookup fails it still names that
        // view. For example, if the done button is found but the test button is not, the exception
        // names system_check_btn_test and the later lookups never run.
        int id = R.id.system_check_btn_done;
        @Nullable
        Button systemCheckBtnDone = ViewBindings.findChildViewById(rootView, R.id.system_check_btn_done);
        if (systemCheckBtnDone != null) {

            id = R.id.system_check_btn_test;
            @Nullable
            Button systemCheckBtnTest = ViewBindings.findChildViewById(rootView, R.id.system_check_btn_test);
            if (systemCheckBtnTest != null) {

                id = R.id.system_check_recycler;
                // A RecyclerView is looked up the same way as the plain widgets. Any adapter or
                // layout manager is left to the caller.
                @Nullable
                RecyclerView systemCheckRecycler = ViewBindings.findChildViewById(rootView, R.id.system_check_recycler);
                if (systemCheckRecycler != null) {

                    id = R.id.system_check_txt_passed;
                    @Nullable
                    TextView systemCheckTxtPassed = ViewBindings.findChildViewById(rootView, R.id.system_check_txt_passed);
                    if (systemCheckTxtPassed != null) {
                        // This line is reached only when all four lookups returned non-null. The
                        // unchecked cast requires the inflated root to be a RelativeLayout.
                        return new ActivitySystemCheckBinding((RelativeLayout) rootView, systemCheckBtnDone, systemCheckBtnTest, systemCheckRecycler, systemCheckTxtPassed);
                    }
                }
            }
        }

        // Reached when any lookup fails, since each null check falls through to here. id still
        // holds the failed view's id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
