/*
 * Empties related inputs of a RebarFragment when one of its fields is touched, and resets its
 * results once a calculation has run. Each instance holds a kind number and the fragment. A touch
 * reads the fragment's calculated flag, and that flag decides whether resetResults and the
 * conditional clears run. Kinds 4 to 6 also empty some fields on every touch, before that check.
 * Every branch returns false, so the touch is not consumed and the view's own touch handling still
 * runs.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import app.bag.RebarFragment;

/** Touch listener that clears related inputs of a {@link RebarFragment} and resets its shown results. */
public final class FilterClearTouchListener implements View.OnTouchListener {

    /**
     * Picks the branch in onTouch; only 0 to 8 are mapped.
     */
    public final int kind;
    /**
     * Cast to RebarFragment in every branch, so a target of another type fails with
     * ClassCastException at the first touch, not at construction.
     */
    public final Object target;

    public FilterClearTouchListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (kind) {
            case 0: {
                // Before any calculation this touch changes nothing; afterwards it resets results
                // and empties the lap field.
                if (((RebarFragment) target).calculated) {
                    ((RebarFragment) target).resetResults();
                    RebarFragment.getLapEditText((RebarFragment) target).getText().clear();
                }
                return false;
            }
            case 1: {
                // Kinds 1 and 2 only reset results and empty no field.
                if (((RebarFragment) target).calculated) {
                    ((RebarFragment) target).resetResults();
                }
                return false;
            }
            case 2: {
                if (((RebarFragment) target).calculated) {
                    ((RebarFragment) target).resetResults();
                }
                return false;
            }
            case 3: {
                if (((RebarFragment) target).calculated) {
                    ((RebarFragment) target).resetResults();
                    RebarFragment.getCustomLengthEditText((RebarFragment) target).getText().clear();
                }
                return false;
            }
            case 4: {
                // Length and width are emptied on every touch, even before a calculation. Results
                // are reset and total area is emptied only when calculated is set.
                RebarFragment.getLengthEditText((RebarFragment) target).getText().clear();
                RebarFragment.getWidthEditText((RebarFragment) target).getText().clear();
                if (((RebarFragment) target).calculated) {
                    ((RebarFragment) target).resetResults();
                    RebarFragment.getTotalAreaEditText((RebarFragment) target).getText().clear();
                }
                return false;
            }
            case 5: {
                // Kinds 5 and 6 share this body, the reverse of kind 4. Total area is emptied
                // always, and length and width only after a calculation.
                RebarFragment.getTotalAreaEditText((RebarFragment) target).getText().clear();
                if (((RebarFragment) target).calculated) {
                    ((RebarFragment) target).resetResults();
                    RebarFragment.getLengthEditText((RebarFragment) target).getText().clear();
                    RebarFragment.getWidthEditText((RebarFragment) target).getText().clear();
                }
                return false;
            }
            case 6: {
                RebarFragment.getTotalAreaEditText((RebarFragment) target).getText().clear();
                if (((RebarFragment) target).calculated) {
                    ((RebarFragment) target).resetResults();
                    RebarFragment.getLengthEditText((RebarFragment) target).getText().clear();
                    RebarFragment.getWidthEditText((RebarFragment) target).getText().clear();
                }
                return false;
            }
            case 7: {
                // Kinds 7 and 8 each reset results and empty a single field, the width-center or
                // the length-center field, only after a calculation.
                if (((RebarFragment) target).calculated) {
                    ((RebarFragment) target).resetResults();
                    RebarFragment.getRebarWidthCenterEditText((RebarFragment) target).getText().clear();
                }
                return false;
            }
            case 8: {
                if (((RebarFragment) target).calculated) {
                    ((RebarFragment) target).resetResults();
                    RebarFragment.getRebarLengthCenterEditText((RebarFragment) target).getText().clear();
                }
                return false;
            }
            default:
                // An unmapped kind fails with a NullPointerException.
                throw new NullPointerException();
        }
    }
}
