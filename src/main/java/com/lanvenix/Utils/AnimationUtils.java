package com.lanvenix.Utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.facebook.shimmer.ShimmerFrameLayout;

public class AnimationUtils {

    public static void setupShimmerLayout(ShimmerFrameLayout shimmerFrameLayout) {
        shimmerFrameLayout.setDuration(3000);
        shimmerFrameLayout.setBaseAlpha(0.6f);
        shimmerFrameLayout.setDropoff(0.3f);
        shimmerFrameLayout.setTilt(0f);
    }

    /**
     * The start alpha is forced first, so a fade always runs fully from 0 to 1 or from 1 to 0 over
     * 500 ms. A shown view becomes visible as its fade starts; a hidden one goes only when the fade
     * ends, so a faded-out view keeps its layout space until then.
     */
    public static void showLayout(final View layout, final boolean isShow) {
        float alpha = isShow ? 0 : 1;
        layout.setAlpha(alpha);
        if (isShow) {
            layout.setVisibility(View.VISIBLE);
        }

        float endAlpha = isShow ? 1 : 0;
        layout.animate().
                setDuration(500).
                alpha(endAlpha).
                setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        layout.setVisibility(isShow ? View.VISIBLE : View.GONE);
                    }
                });
    }

    /**
     * x and y are offsets in dp. The animation lasts 800 ms, and its end transform stays drawn
     * afterwards. The view's layout bounds and touch area do not move.
     */
    public static void animateView(Context context, View view, int x, int y,
                                   Animation.AnimationListener listener) {
        final int xCurrentPos = view.getLeft();
        final int yCurrentPos = view.getTop();

        final int xDest = xCurrentPos;
        final int yDest = yCurrentPos;

        Animation anim = null;

        // The int cast truncates: 10 dp at density 1.5 gives 15 px, and 1 dp gives 1 px.
        int xOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, x, context.getResources()
                .getDisplayMetrics());
        int yOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, y, context.getResources()
                .getDisplayMetrics());

        // TranslateAnimation takes deltas from the view's own position.
        anim = new TranslateAnimation(0, xDest - xCurrentPos + xOffset,
                0, yDest - yCurrentPos + yOffset);

        anim.setDuration(800);
        anim.setFillAfter(true);
        anim.setFillEnabled(true);

        anim.setAnimationListener(listener);

        view.startAnimation(anim);
    }
}
