/*
 * Reacts to the soft keyboard's Done action on one of three inputs of a CoreFragment. Each
 * instance is built with a kind number and the fragment. On Done it clears focus from the input
 * that kind maps to and asks the fragment to hide the keyboard for the TextView that raised the
 * action.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import app.bag.CoreFragment;

/** IME "Done" handler for the inputs of a {@link CoreFragment}; {@code kind} selects the input. */
public final class EditorDoneListener implements TextView.OnEditorActionListener {

    /**
     * Maps 0 to the field from getTotLengthInchEditText, 1 to getTotLengthFootEditText and 2 to
     * getDiameterEditText.
     */
    public final int kind;
    /**
     * Kept as Object and cast to CoreFragment in each branch, so a wrong type fails with
     * ClassCastException only when an action arrives.
     */
    public final Object target;

    public EditorDoneListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (kind) {
            case 0: {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    CoreFragment.getTotLengthInchEditText((CoreFragment) target).clearFocus();
                    ((CoreFragment) target).hideKeyboard(v);
                    // True marks Done as consumed; any other action id returns false and is left
                    // to the TextView's default handling.
                    return true;
                }
                return false;
            }
            case 1: {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    CoreFragment.getTotLengthFootEditText((CoreFragment) target).clearFocus();
                    ((CoreFragment) target).hideKeyboard(v);
                    return true;
                }
                return false;
            }
            case 2: {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    CoreFragment.getDiameterEditText((CoreFragment) target).clearFocus();
                    ((CoreFragment) target).hideKeyboard(v);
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
