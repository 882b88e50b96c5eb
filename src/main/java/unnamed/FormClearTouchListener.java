/*
 * Empties related inputs of a BagFragment when one of its fields is touched, and clears its result
 * labels if a result is showing. Each instance holds a kind number and the fragment. A touch reads
 * the fragment's resultShown flag, and that flag decides whether resetResultLabels and the
 * conditional clears run. The fields cleared are thickness, total area, the foot length and width
 * pair, and the inch length and width pair. Every branch returns false, leaving the touch to the
 * field's own handling.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import app.bag.BagFragment;

/** Touch listener that clears related inputs of a {@link BagFragment} and resets its shown results. */
public final class FormClearTouchListener implements View.OnTouchListener {

    /**
     * Picks the branch in onTouch; only 0 to 6 are mapped.
     */
    public final int kind;
    /**
     * Cast to BagFragment in every branch, so a target of another type fails with
     * ClassCastException on the first touch.
     */
    public final Object target;

    public FormClearTouchListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (kind) {
            case 0: {
                // Nothing happens until a result is shown; then the labels reset and thickness is
                // emptied.
                if (((BagFragment) target).resultShown) {
                    BagFragment.resetResultLabels((BagFragment) target);
                    BagFragment.getThicknessEditText((BagFragment) target).getText().clear();
                }
                return false;
            }
            case 1: {
                // Kind 1 only resets the labels and empties no field.
                if (((BagFragment) target).resultShown) {
                    BagFragment.resetResultLabels((BagFragment) target);
                }
                return false;
            }
            case 2: {
                // All four foot and inch length and width fields are emptied on every touch. Total
                // area is emptied only while a result is shown.
                BagFragment.getLengthFootEditText((BagFragment) target).getText().clear();
                BagFragment.getWidthFootEditText((BagFragment) target).getText().clear();
                BagFragment.getLengthInchEditText((BagFragment) target).getText().clear();
                BagFragment.getWidthInchEditText((BagFragment) target).getText().clear();
                if (((BagFragment) target).resultShown) {
                    BagFragment.resetResultLabels((BagFragment) target);
                    BagFragment.getTotalAreaEditText((BagFragment) target).getText().clear();
                }
                return false;
            }
            case 3: {
                // Kinds 3 and 4 share this body. Total area and the inch pair are emptied always,
                // and the foot pair only while a result is shown.
                BagFragment.getTotalAreaEditText((BagFragment) target).getText().clear();
                BagFragment.getLengthInchEditText((BagFragment) target).getText().clear();
                BagFragment.getWidthInchEditText((BagFragment) target).getText().clear();
                if (((BagFragment) target).resultShown) {
                    BagFragment.resetResultLabels((BagFragment) target);
                    BagFragment.getLengthFootEditText((BagFragment) target).getText().clear();
                    BagFragment.getWidthFootEditText((BagFragment) target).getText().clear();
                }
                return false;
            }
            case 4: {
                BagFragment.getTotalAreaEditText((BagFragment) target).getText().clear();
                BagFragment.getLengthInchEditText((BagFragment) target).getText().clear();
                BagFragment.getWidthInchEditText((BagFragment) target).getText().clear();
                if (((BagFragment) target).resultShown) {
                    BagFragment.resetResultLabels((BagFragment) target);
                    BagFragment.getLengthFootEditText((BagFragment) target).getText().clear();
                    BagFragment.getWidthFootEditText((BagFragment) target).getText().clear();
                }
                return false;
            }
            case 5: {
                // Kinds 5 and 6 are kinds 3 and 4 with the pairs swapped. The foot pair is emptied
                // always, and the inch pair only while a result is shown.
                BagFragment.getTotalAreaEditText((BagFragment) target).getText().clear();
                BagFragment.getLengthFootEditText((BagFragment) target).getText().clear();
                BagFragment.getWidthFootEditText((BagFragment) target).getText().clear();
                if (((BagFragment) target).resultShown) {
                    BagFragment.resetResultLabels((BagFragment) target);
                    BagFragment.getLengthInchEditText((BagFragment) target).getText().clear();
                    BagFragment.getWidthInchEditText((BagFragment) target).getText().clear();
                }
                return false;
            }
            case 6: {
                BagFragment.getTotalAreaEditText((BagFragment) target).getText().clear();
                BagFragment.getLengthFootEditText((BagFragment) target).getText().clear();
                BagFragment.getWidthFootEditText((BagFragment) target).getText().clear();
                if (((BagFragment) target).resultShown) {
                    BagFragment.resetResultLabels((BagFragment) target);
                    BagFragment.getLengthInchEditText((BagFragment) target).getText().clear();
                    BagFragment.getWidthInchEditText((BagFragment) target).getText().clear();
                }
                // False leaves the touch unconsumed, so the field still handles it as usual.
                return false;
            }
            default:
                // An unmapped kind fails with a NullPointerException.
                throw new NullPointerException();
        }
    }
}
