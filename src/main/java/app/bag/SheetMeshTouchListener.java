package app.bag;

import android.view.MotionEvent;
import android.view.View;

/** Touch listener that clears related inputs of a {@link SheetMeshFragment} and resets its shown result. */
public final class SheetMeshTouchListener implements View.OnTouchListener {

    /**
     * 0 custom width, 1 sheet size spinner, 2 total area, 3 length, 4 width, 5 percent lap, 6
     * custom length. Kinds 3 and 4 behave alike, and kinds 0, 1, 5 and 6 only reset the result.
     */
    public final int kind;
    public final Object target;

    public SheetMeshTouchListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * SheetMeshFragment keeps no result flag, so every touch resets the result label. Returns false
     * so the touched view still gets the event.
     */
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (kind) {
            case 0: {
                ((SheetMeshFragment) target).resetSheetsRequired();
                return false;
            }
            case 1: {
                ((SheetMeshFragment) target).resetSheetsRequired();
                return false;
            }
            case 2: {
                // Total area and the length/width pair are cleared against each other, so the two
                // ways of giving an area don't both hold values.
                ((SheetMeshFragment) target).resetSheetsRequired();
                SheetMeshFragment.getLengthEditText((SheetMeshFragment) target).getText().clear();
                SheetMeshFragment.getWidthEditText((SheetMeshFragment) target).getText().clear();
                return false;
            }
            case 3: {
                ((SheetMeshFragment) target).resetSheetsRequired();
                SheetMeshFragment.getTotalAreaEditText((SheetMeshFragment) target).getText().clear();
                return false;
            }
            case 4: {
                ((SheetMeshFragment) target).resetSheetsRequired();
                SheetMeshFragment.getTotalAreaEditText((SheetMeshFragment) target).getText().clear();
                return false;
            }
            case 5: {
                ((SheetMeshFragment) target).resetSheetsRequired();
                return false;
            }
            case 6: {
                ((SheetMeshFragment) target).resetSheetsRequired();
                return false;
            }
            default:
                // An unmapped kind fails with a NullPointerException.
                throw new NullPointerException();
        }
    }
}
