/*
 * A LinearLayout panel set up for animated hiding. The constructor reads a duration from the
 * SlidingPanel attributes and loads the fade animation. The listener hides the panel with GONE
 * once an animation it is attached to ends, and SavedState carries one int across instance-state
 * saving.
 */
package com.mivorio.dev483435.app956420;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {
    private int duration = 300;
    private boolean animating = false;
    private Animation fadeAnimation = null;

    public SlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel,
                0, 0);
        // Falls back to 300 when the duration attribute is absent.
        duration = a.getInt(R.styleable.SlidingPanel_duration, 300);
        a.recycle();
        fadeAnimation = AnimationUtils.loadAnimation(context,
                R.anim.fade);
    }

    static class SavedState extends View.BaseSavedState {
        /**
         * The parcel constructor reads the base state first and this int after it, matching
         * writeToParcel's order, so the two must change together.
         */
        int value;

        SavedState(Parcel source) {
            super(source);
            value = source.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(value);
        }

        /**
         * CREATOR is the Parcelable factory that the framework uses to rebuild SavedState from a
         * Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationEnd(Animation animation) {
            // GONE rather than INVISIBLE, so the panel also gives up its layout space once the
            // animation ends.
            setVisibility(GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }
    };
}
