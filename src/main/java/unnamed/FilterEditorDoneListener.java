/*
 * Handles the soft keyboard's Done action for seven inputs of a RebarFragment. The instance's kind
 * number picks which input loses focus, and the fragment's hideKeyboard is then given the TextView
 * that raised the action. Done is consumed by returning true; every other action id returns false
 * for the TextView to handle. Nothing here reads the calculated flag or resets results, unlike
 * FilterClearTouchListener for the same fragment.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import app.bag.RebarFragment;

/** IME "Done" handler for the inputs of a {@link RebarFragment}; {@code kind} selects the input. */
public final class FilterEditorDoneListener implements TextView.OnEditorActionListener {

    /**
     * Mapped by getter on RebarFragment: 0 rebar length center, 1 lap, 2 custom length, 3 total
     * area, 4 length, 5 width, 6 rebar width center. Anything else reaches the default branch.
     */
    public final int kind;
    /**
     * Cast to RebarFragment in each branch, so any other type fails with ClassCastException at the
     * first editor action.
     */
    public final Object target;

    public FilterEditorDoneListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (kind) {
            case 0: {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // clearFocus runs on the field fetched from the fragment, not on v;
                    // hideKeyboard then receives v itself.
                    RebarFragment.getRebarLengthCenterEditText((RebarFragment) target).clearFocus();
                    ((RebarFragment) target).hideKeyboard(v);
                    // True tells the TextView the Done action was consumed.
                    return true;
                }
                // Other action ids return false without touching focus or the keyboard.
                return false;
            }
            case 1: {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    RebarFragment.getLapEditText((RebarFragment) target).clearFocus();
                    ((RebarFragment) target).hideKeyboard(v);
                    return true;
                }
                return false;
            }
            case 2: {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    RebarFragment.getCustomLengthEditText((RebarFragment) target).clearFocus();
                    ((RebarFragment) target).hideKeyboard(v);
                    return true;
                }
                return false;
            }
            case 3: {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    RebarFragment.getTotalAreaEditText((RebarFragment) target).clearFocus();
                    ((RebarFragment) target).hideKeyboard(v);
                    return true;
                }
                return false;
            }
            case 4: {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    RebarFragment.getLengthEditText((RebarFragment) target).clearFocus();
                    ((RebarFragment) target).hideKeyboard(v);
                    return true;
                }
                return false;
            }
            case 5: {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    RebarFragment.getWidthEditText((RebarFragment) target).clearFocus();
                    ((RebarFragment) target).hideKeyboard(v);
                    return true;
                }
                return false;
            }
            case 6: {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    RebarFragment.getRebarWidthCenterEditText((RebarFragment) target).clearFocus();
                    ((RebarFragment) target).hideKeyboard(v);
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
