/*
 * Stand-in for the MaterialSearchBar library, which no registry here serves: a plain search bar
 * with only what the app calls. A back button and a text field, built in code.
 */
package com.mancj.materialsearchbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class MaterialSearchBar extends LinearLayout {
    public static final int BUTTON_BACK = 3;

    public interface OnSearchActionListener {
        void onSearchStateChanged(boolean enabled);

        void onSearchConfirmed(CharSequence text);

        void onButtonClicked(int buttonCode);
    }

    private final EditText searchEdit;
    private OnSearchActionListener listener;
    private boolean searchEnabled;

    public MaterialSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        Button back = new Button(context);
        back.setText("Back");
        back.setOnClickListener(v -> {
            if (listener != null)
                listener.onButtonClicked(BUTTON_BACK);
        });
        searchEdit = new EditText(context);
        searchEdit.setHint("Search");
        searchEdit.setSingleLine(true);
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus)
                setSearchEnabled(true);
        });
        // The keyboard's search action, or enter, confirms the text.
        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                setSearchEnabled(true);
                if (listener != null)
                    listener.onSearchConfirmed(searchEdit.getText());
                return true;
            }
            return false;
        });
        addView(back, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(searchEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    private void setSearchEnabled(boolean enabled) {
        if (searchEnabled != enabled) {
            searchEnabled = enabled;
            if (listener != null)
                listener.onSearchStateChanged(enabled);
        }
    }

    public void setOnSearchActionListener(OnSearchActionListener listener) {
        this.listener = listener;
    }

    public void setCardViewElevation(int elevation) {
        setElevation(elevation);
    }

    /**
     * Clears the text and closes the search.
     */
    public void closeSearch() {
        searchEdit.setText("");
        searchEdit.clearFocus();
        setSearchEnabled(false);
    }
}
