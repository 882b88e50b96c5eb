/*
 * Handles the Done action for the six inputs of the bag screen, which has separate foot and inch
 * fields for length and width. The kind given at construction picks the input whose focus is
 * cleared through a static accessor of BagFragment, after which the fragment hides the keyboard
 * for the view that raised the action. The target is kept as Object and cast to BagFragment on
 * each call, so only an incoming action reveals a target of the wrong type.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import app.bag.BagFragment;

/** IME "Done" handler for the inputs of a {@link BagFragment}; {@code kind} selects the input. */
public final class EditorActionListener implements TextView.OnEditorActionListener {

    /**
     * 0 width inch, 1 thickness, 2 total area, 3 length foot, 4 width foot, 5 length inch. Any other
     * value throws on the first editor action.
     */
    public final int kind;
    /**
     * Never checked at construction; each editor action casts it to BagFragment.
     */
    public final Object target;

    public EditorActionListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (kind) {
            case 0: {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Kind, not v, decides which field loses focus, since the field comes from the
                    // fragment's accessor.
                    BagFragment.getWidthInchEditText((BagFragment) target).clearFocus();
                    ((BagFragment) target).hideKeyboard(v);
                    // True marks Done as handled, so the view skips its own Done behaviour.
                    return true;
                }
                // False for every other action id, which the view then handles by default.
                return false;
            }
            case 1: {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    BagFragment.getThicknessEditText((BagFragment) target).clearFocus();
                    ((BagFragment) target).hideKeyboard(v);
                    return true;
                }
                return false;
            }
            case 2: {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    BagFragment.getTotalAreaEditText((BagFragment) target).clearFocus();
                    ((BagFragment) target).hideKeyboard(v);
                    return true;
                }
                return false;
            }
            case 3: {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    BagFragment.getLengthFootEditText((BagFragment) target).clearFocus();
                    ((BagFragment) target).hideKeyboard(v);
                    return true;
                }
                return false;
            }
            case 4: {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    BagFragment.getWidthFootEditText((BagFragment) target).clearFocus();
                    ((BagFragment) target).hideKeyboard(v);
                    return true;
                }
                return false;
            }
            // Kind 5 is the inch length field; values above it fall to the default branch.
            case 5: {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    BagFragment.getLengthInchEditText((BagFragment) target).clearFocus();
                    ((BagFragment) target).hideKeyboard(v);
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
