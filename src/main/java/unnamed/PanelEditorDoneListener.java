/*
 * Handles the soft keyboard's Done action for six inputs of a RollMeshFragment. The kind number
 * chosen at construction fixes which input loses focus, after which the fragment hides the
 * keyboard for the TextView that raised the action. Done returns true so it counts as consumed,
 * and any other action id returns false. The instance holds no state beyond its two final fields.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import app.bag.RollMeshFragment;

/** IME "Done" handler for the inputs of a {@link RollMeshFragment}; {@code kind} selects the input. */
public final class PanelEditorDoneListener implements TextView.OnEditorActionListener {

    /**
     * Mapped by getter on RollMeshFragment: 0 custom length, 1 custom width, 2 total area, 3
     * length, 4 width, 5 percent lap. Any other value reaches the default branch.
     */
    public final int kind;
    /**
     * Stored as Object and cast per event, so a target that is not a RollMeshFragment fails with
     * ClassCastException only when an action arrives.
     */
    public final Object target;

    public PanelEditorDoneListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (kind) {
            case 0: {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Focus is cleared on the field fetched from the fragment, and hideKeyboard is
                    // then passed the TextView v that raised the action.
                    RollMeshFragment.getCustomLengthEditText((RollMeshFragment) target).clearFocus();
                    ((RollMeshFragment) target).hideKeyboard(v);
                    return true;
                }
                // Other actions, such as Next, return false so the TextView handles them itself.
                return false;
            }
            case 1: {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    RollMeshFragment.getCustomWidthEditText((RollMeshFragment) target).clearFocus();
                    ((RollMeshFragment) target).hideKeyboard(v);
                    return true;
                }
                return false;
            }
            case 2: {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    RollMeshFragment.getTotalAreaEditText((RollMeshFragment) target).clearFocus();
                    ((RollMeshFragment) target).hideKeyboard(v);
                    return true;
                }
                return false;
            }
            case 3: {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    RollMeshFragment.getLengthEditText((RollMeshFragment) target).clearFocus();
                    ((RollMeshFragment) target).hideKeyboard(v);
                    return true;
                }
                return false;
            }
            case 4: {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    RollMeshFragment.getWidthEditText((RollMeshFragment) target).clearFocus();
                    ((RollMeshFragment) target).hideKeyboard(v);
                    return true;
                }
                return false;
            }
            case 5: {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    RollMeshFragment.getPercentLapEditText((RollMeshFragment) target).clearFocus();
                    ((RollMeshFragment) target).hideKeyboard(v);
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
