/*
 * A ConstraintLayout helper that, when attached, copies its visibility to each view found in the
 * parent for the first b ids in a. It also adds its elevation to each such view's translationZ
 * when that elevation is positive. The two behaviours are turned on separately by style attributes
 * read in m. setElevation and setVisibility run the superclass setter first and then call g.
 */
package app.res;

import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import androidx.constraintlayout.widget.ConstraintLayout;

import w.l_2;

/**
 * Helper class to apply state changes on referenced views of a Constraint Layout.
 */
public abstract class ReferencedViewHelper extends androidx.constraintlayout.widget.b_2 {
    public boolean propagatesVisibility;
    public boolean propagatesElevation;

    protected ReferencedViewHelper() {
        super(null);
    }

    @Override
    public void m(AttributeSet attrs) {
        super.m(attrs);
        if(attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, Styleable.styleableAttrs);
            int attributeCount = ta.getIndexCount();
            for(int i = 0; i < attributeCount; i++) {
                int attr = ta.getIndex(i);

                // Only the attribute's presence is checked; its value is never read, so declaring
                // it at all sets the flag to true.
                if(attr == Styleable.propagatesVisibilityIndex) {
                    propagatesVisibility = true;
                } else if(attr == Styleable.propagatesElevationIndex) {
                    propagatesElevation = true;
                }
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Values are pushed only at attach time, so this method does not carry later changes over
        // to the referenced views.
        if(propagatesVisibility || propagatesElevation) {
            ViewParent parent = getParent();
            if(parent != null && parent instanceof ConstraintLayout) {
                ConstraintLayout parentLayout = (ConstraintLayout)parent;

                int visibility = getVisibility();
                float elevation = getElevation();
                // Ids that do not resolve to a view in the parent are skipped.
                for(int i = 0; i < b; i++) {
                    View referenced = parentLayout.i(a[i]);
                    if(referenced != null) {
                        if(propagatesVisibility) {
                            referenced.setVisibility(visibility);
                        }

                        if(propagatesElevation && elevation > 0) {
                            // The elevation is added, not assigned: a view at translationZ 2 with
                            // a helper elevation of 4 ends at 6, and at 10 after a second attach.
                            // Zero or negative elevation leaves it unchanged.
                            referenced.setTranslationZ(referenced.getTranslationZ() + elevation);
                        }
                    }
                }
            }
        }
    }

    public void updateLayoutPass(l_2 constraintWidgetContainer, int layoutWidget, int widgetToAdd) {

    }

    @Override
    public void setElevation(float elevation) {
        super.setElevation(elevation);
        g();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        g();
    }
}
