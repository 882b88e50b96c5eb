/*
 * Handles the soft keyboard's Done action for the four slab inputs. The kind fixed at construction
 * picks which input of the target fragment loses focus, and then the fragment hides the keyboard
 * for the view that raised the action. The target is held as Object and cast to SlabFragment on
 * each action, so a target of another type only fails, with ClassCastException, when an action
 * arrives. Done is consumed by returning true.
 */
package app.bag;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/** IME "Done" handler for the inputs of a {@link SlabFragment}; {@code kind} selects the input. */
public final class FieldEditorActionListener implements TextView.OnEditorActionListener {

    /**
     * 0 total area, 1 length, 2 width, 3 thickness. Any other value throws on the first editor
     * action.
     */
    public final int kind;
    public final Object target;

    public FieldEditorActionListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (kind) {
            case 0: {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // The focused input is looked up through the fragment's static accessor, not
                    // taken from v, so the listener clears the field its kind names whichever view
                    // it is attached to.
                    SlabFragment.getTotalAreaEditText((SlabFragment) target).clearFocus();
                    ((SlabFragment) target).hideKeyboard(v);
                    return true;
                }
                // Any action other than Done, such as Next, returns false and is left to the
                // view's default handling.
                return false;
            }
            case 1: {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    SlabFragment.getLengthEditText((SlabFragment) target).clearFocus();
                    ((SlabFragment) target).hideKeyboard(v);
                    return true;
                }
                return false;
            }
            case 2: {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    SlabFragment.getWidthEditText((SlabFragment) target).clearFocus();
                    ((SlabFragment) target).hideKeyboard(v);
                    return true;
                }
                return false;
            }
            case 3: {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    SlabFragment.getThicknessEditText((SlabFragment) target).clearFocus();
                    ((SlabFragment) target).hideKeyboard(v);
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
