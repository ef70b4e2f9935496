package com.lanvenix.UI.SlideMenu;

import android.view.View;
import android.view.ViewGroup;

/**
 * The Interface SlidingActivityBase. This is what is required for an activity
 * to implement in order to host a sliding menu.
 */
public interface SlidingActivityBase {

    /**
     * Sets the behind view.
     *
     * @param layoutResID the new behind view
     */
    public void setBehindContentView(int layoutResID);

    /**
     * Sets the behind view.
     *
     * @param view the new behind view
     */
    public void setBehindContentView(View view);

    /**
     * Sets the behind view.
     *
     * @param view   the new behind view
     * @param layout the layout params of the behind view
     */
    public void setBehindContentView(View view, ViewGroup.LayoutParams layout);

    /**
     * Gets the sliding menu.
     *
     * @return the sliding menu
     */
    public SlidingMenu getSlidingMenu();

    /**
     * Toggle the SlidingMenu. If it is open, it will be closed, and vice versa.
     */
    public void toggle();

    /**
     * Close the SlidingMenu, showing the content view.
     */
    public void showContent();

    /**
     * Open the SlidingMenu, showing the menu view.
     */
    public void showMenu();

    /**
     * Open the SlidingMenu, showing the secondary menu view.
     */
    public void showSecondaryMenu();

    /**
     * Controls whether the ActionBarSlide is enabled
     *
     * @param slidingActionBarEnabled whether the action bar slides with the content
     */
    public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled);

}
