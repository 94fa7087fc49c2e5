// Stand-in for the mobile2345 permission SDK's base of the app's own permission dialogs (not served by
// any registry): a support DialogFragment whose positive and negative buttons the SDK wires.
package com.mobile2345.permissionsdk.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class AbstractPmsDialog extends DialogFragment {

    private Runnable onPositive;
    private Runnable onNegative;
    private boolean answered;

    /** The layout to inflate, or 0 when onCreateView(inflater, ...) is overridden. */
    public abstract int onCreateView();

    public abstract void onViewInitialized(@NonNull View rootView, @Nullable Bundle savedInstanceState);

    public abstract View getPositiveBtn();

    /** May be null for a one-button dialog. */
    public abstract View getNegativeBtn();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layout = onCreateView();
        return layout == 0 ? null : inflater.inflate(layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewInitialized(view, savedInstanceState);
        View positive = getPositiveBtn();
        if (positive != null) {
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    answer(onPositive);
                }
            });
        }
        View negative = getNegativeBtn();
        if (negative != null) {
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    answer(onNegative);
                }
            });
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        answer(onNegative);
    }

    /** Shows the dialog in activity; exactly one of the two actions runs, once. */
    public void showFor(FragmentActivity activity, Runnable onPositive, Runnable onNegative) {
        this.onPositive = onPositive;
        this.onNegative = onNegative;
        this.answered = false;
        show(activity.getSupportFragmentManager(), getClass().getSimpleName());
    }

    private void answer(Runnable action) {
        if (answered) {
            return;
        }
        answered = true;
        dismissAllowingStateLoss();
        if (action != null) {
            action.run();
        }
    }
}
