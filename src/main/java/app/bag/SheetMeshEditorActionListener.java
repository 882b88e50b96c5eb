/*
 * Handles the Done action for the six inputs of the sheet mesh screen, with the kind given at
 * construction choosing which one loses focus. On Done the listener clears focus from that input
 * through a static accessor of SheetMeshFragment, then asks the same fragment to hide the keyboard
 * for the view that raised the action, and consumes the action. The target is stored untyped and
 * cast on every call, so a wrong target or an unmapped kind is only noticed when an editor action
 * arrives.
 */
package app.bag;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/** IME "Done" handler for the inputs of a {@link SheetMeshFragment}; {@code kind} selects the input. */
public final class SheetMeshEditorActionListener implements TextView.OnEditorActionListener {

    /**
     * 0 custom length, 1 custom width, 2 total area, 3 length, 4 width, 5 percent lap. Any other
     * value throws on the first editor action.
     */
    public final int kind;
    /**
     * Cast to SheetMeshFragment on each call and never checked when the listener is built.
     */
    public final Object target;

    public SheetMeshEditorActionListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (kind) {
            case 0: {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // The input is found through the fragment rather than from v, so kind alone
                    // decides which field loses focus.
                    SheetMeshFragment.getCustomLengthEditText((SheetMeshFragment) target).clearFocus();
                    ((SheetMeshFragment) target).hideKeyboard(v);
                    // Focus must be cleared before the keyboard is hidden; returning true stops
                    // the view from also running its default Done handling.
                    return true;
                }
                // Other action ids pass through with false, so the text view keeps its normal
                // behaviour for them.
                return false;
            }
            case 1: {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    SheetMeshFragment.getCustomWidthEditText((SheetMeshFragment) target).clearFocus();
                    ((SheetMeshFragment) target).hideKeyboard(v);
                    return true;
                }
                return false;
            }
            case 2: {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    SheetMeshFragment.getTotalAreaEditText((SheetMeshFragment) target).clearFocus();
                    ((SheetMeshFragment) target).hideKeyboard(v);
                    return true;
                }
                return false;
            }
            case 3: {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    SheetMeshFragment.getLengthEditText((SheetMeshFragment) target).clearFocus();
                    ((SheetMeshFragment) target).hideKeyboard(v);
                    return true;
                }
                return false;
            }
            case 4: {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    SheetMeshFragment.getWidthEditText((SheetMeshFragment) target).clearFocus();
                    ((SheetMeshFragment) target).hideKeyboard(v);
                    return true;
                }
                return false;
            }
            // Kind 5 is the last mapped value; a listener built with a larger kind reaches the
            // default branch.
            case 5: {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    SheetMeshFragment.getPercentLapEditText((SheetMeshFragment) target).clearFocus();
                    ((SheetMeshFragment) target).hideKeyboard(v);
                    return true;
                }
                return false;
            }
            default:
                // An unmapped kind fails with a NullPointerException.
                throw new NullPointerException();
        }
    }
}
