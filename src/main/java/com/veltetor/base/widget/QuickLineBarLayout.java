package com.veltetor.base.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltetor.R;

/**
 * The quick-input bar over the keyboard while an address is typed: a no-trace toggle and keys
 * that insert common address parts at the cursor of the bound input. It builds its own keys;
 * a layout declares it empty.
 */
public class QuickLineBarLayout extends LinearLayout implements View.OnClickListener {

    /** Parts offered while the input is empty, and once something is typed. */
    private static final String[] EMPTY_INPUT_KEYS = {"http://", "www.", "m.", ".com", ".cn"};
    private static final String[] TYPED_INPUT_KEYS = {"/", ".", ".com", ".cn", ".net"};

    public interface Callback {
        /** A key has inserted its text into the input. */
        void onTextChanged(TextView textView);

        /** The toggle was tapped; answers the new checked state. */
        boolean onToggle();

        boolean isChecked();
    }

    private final TextView toggleView;
    private final TextView[] keyViews = new TextView[EMPTY_INPUT_KEYS.length];
    private EditText input;
    private Callback callback;

    public QuickLineBarLayout(Context context) {
        this(context, null);
    }

    public QuickLineBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight((int) (44 * getResources().getDisplayMetrics().density));
        if (getBackground() == null) {
            setBackgroundResource(R.color.base_window_background);
        }
        toggleView = createKey(context);
        toggleView.setText(R.string.base_quick_line_no_trace);
        addView(toggleView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.5f));
        for (int i = 0; i < keyViews.length; i++) {
            keyViews[i] = createKey(context);
            addView(keyViews[i], new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        showKeys(EMPTY_INPUT_KEYS);
    }

    private TextView createKey(Context context) {
        TextView key = new TextView(context);
        key.setGravity(Gravity.CENTER);
        key.setSingleLine();
        key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        key.setTextColor(ContextCompat.getColorStateList(context, R.color.base_quick_line_key));
        key.setOnClickListener(this);
        return key;
    }

    public void bindInput(EditText input, Callback callback) {
        this.input = input;
        this.callback = callback;
        updateText(input == null ? null : input.getText());
    }

    /** Follows the input's text: the keys offered, and the toggle's state. */
    public void updateText(CharSequence text) {
        showKeys(TextUtils.isEmpty(text) ? EMPTY_INPUT_KEYS : TYPED_INPUT_KEYS);
        if (callback != null) {
            toggleView.setSelected(callback.isChecked());
        }
    }

    private void showKeys(String[] keys) {
        for (int i = 0; i < keyViews.length; i++) {
            keyViews[i].setText(keys[i]);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == toggleView) {
            if (callback != null) {
                toggleView.setSelected(callback.onToggle());
            }
            return;
        }
        if (input == null || !(v instanceof TextView)) {
            return;
        }
        TextView key = (TextView) v;
        Editable editable = input.getText();
        int selectionStart = input.getSelectionStart();
        int selectionEnd = input.getSelectionEnd();
        if (selectionStart < 0 || selectionEnd < 0) {
            selectionStart = selectionEnd = editable.length();
        }
        int start = Math.min(selectionStart, selectionEnd);
        int end = Math.max(selectionStart, selectionEnd);
        editable.replace(start, end, key.getText());
        Selection.setSelection(input.getText(), start + key.getText().length());
        if (callback != null) {
            callback.onTextChanged(key);
        }
    }
}
