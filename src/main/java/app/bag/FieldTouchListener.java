package app.bag;

import android.view.MotionEvent;
import android.view.View;

/** Touch listener that clears related inputs of a {@link SlabFragment} and resets its shown result. */
public final class FieldTouchListener implements View.OnTouchListener {

    /**
     * 0 total area, 1 length, 2 width, 3 thickness. Kinds 1 and 2 behave alike.
     */
    public final int kind;
    public final Object target;

    public FieldTouchListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Called for every MotionEvent of a gesture, so clears repeat while the finger moves. Returns
     * false so the touched field still receives the event and can take focus.
     */
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (kind) {
            case 0: {
                // Length and width are emptied on every touch. Total area is emptied only once a
                // result is shown, so the two ways of giving an area don't both keep values.
                SlabFragment.getLengthEditText((SlabFragment) target).getText().clear();
                SlabFragment.getWidthEditText((SlabFragment) target).getText().clear();
                if (((SlabFragment) target).calculated) {
                    ((SlabFragment) target).resetVolumeLabel();
                    SlabFragment.getTotalAreaEditText((SlabFragment) target).getText().clear();
                }
                return false;
            }
            case 1: {
                // Mirror of kind 0: total area is always cleared, length and width only once a
                // result is shown.
                SlabFragment.getTotalAreaEditText((SlabFragment) target).getText().clear();
                if (((SlabFragment) target).calculated) {
                    ((SlabFragment) target).resetVolumeLabel();
                    SlabFragment.getLengthEditText((SlabFragment) target).getText().clear();
                    SlabFragment.getWidthEditText((SlabFragment) target).getText().clear();
                }
                return false;
            }
            case 2: {
                SlabFragment.getTotalAreaEditText((SlabFragment) target).getText().clear();
                if (((SlabFragment) target).calculated) {
                    ((SlabFragment) target).resetVolumeLabel();
                    SlabFragment.getLengthEditText((SlabFragment) target).getText().clear();
                    SlabFragment.getWidthEditText((SlabFragment) target).getText().clear();
                }
                return false;
            }
            case 3: {
                if (((SlabFragment) target).calculated) {
                    ((SlabFragment) target).resetVolumeLabel();
                    SlabFragment.getThicknessEditText((SlabFragment) target).getText().clear();
                }
                return false;
            }
            default:
                // An unmapped kind fails with a NullPointerException.
                throw new NullPointerException();
        }
    }
}
