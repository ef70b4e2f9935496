package com.lanvenix.UI.SlideMenu;

import android.app.Activity;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A menu behind the activity's window content. Opening slides the content to the side so the menu
 * shows beside the part of the content that stays on screen (the behind offset); closing slides
 * it back and hides the menu. Only the modes this app uses exist: the menu on the left, no swipe to
 * open it, and the whole window content sliding.
 */
public class SlidingMenu extends FrameLayout {

    /** The menu is on the left; the content slides to the right. */
    public static final int LEFT = 0;
    /** Swiping the content does not open the menu. */
    public static final int TOUCHMODE_NONE = 2;
    /** The window's content, action bar included, slides. */
    public static final int SLIDING_WINDOW = 0;

    private static final int ANIMATION_DURATION = 250;

    public interface OnCloseListener {
        void onClose();
    }

    private View content;
    private View menu;
    private boolean menuShowing;
    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_NONE;
    private int shadowWidth;
    private int behindOffset;
    private float fadeDegree;
    private OnCloseListener onCloseListener;

    public SlidingMenu(Activity activity) {
        super(activity);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
    }

    /**
     * How much of the content stays on screen while the menu is open.
     */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
    }

    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        onCloseListener = listener;
    }

    /**
     * Moves the window's content (the decor view's child) into this layout, which takes its place
     * in the decor view. The content gets the theme's window background so it hides the menu.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        content = decor.getChildAt(0);
        TypedArray attributes = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        content.setBackgroundResource(attributes.getResourceId(0, 0));
        attributes.recycle();

        decor.removeView(content);
        addView(content);
        decor.addView(this);
    }

    /**
     * Inflates the menu layout behind the content, hidden until the menu opens. It is inflated
     * with the activity's inflater and this layout as parent, so its fragment tags are created
     * in the activity.
     */
    public void setMenu(int layoutResId) {
        if (menu != null) {
            removeView(menu);
        }
        menu = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
        menu.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
        addView(menu, 0);
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void toggle() {
        toggle(true);
    }

    public void toggle(boolean animate) {
        if (menuShowing) {
            showContent(animate);
        } else {
            showMenu(animate);
        }
    }

    public void showMenu() {
        showMenu(true);
    }

    public void showMenu(boolean animate) {
        menuShowing = true;
        menu.setVisibility(VISIBLE);
        int distance = getWidth() - behindOffset;
        slideContentTo(mode == LEFT ? distance : -distance, animate, null);
    }

    /**
     * Slides the content back over the menu, hides the menu and tells the close listener.
     */
    public void showContent(boolean animate) {
        menuShowing = false;
        slideContentTo(0, animate, new Runnable() {
            @Override
            public void run() {
                // The menu may have been opened again while the content slid back.
                if (!menuShowing) {
                    menu.setVisibility(INVISIBLE);
                }
            }
        });
        if (onCloseListener != null) {
            onCloseListener.onClose();
        }
    }

    private void slideContentTo(float x, boolean animate, Runnable endAction) {
        content.animate().cancel();
        if (animate) {
            content.animate().translationX(x).setDuration(ANIMATION_DURATION).withEndAction(endAction);
        } else {
            content.setTranslationX(x);
            if (endAction != null) {
                endAction.run();
            }
        }
    }
}
