/*
 * Stand-in for the sliding-menu library's com.myappmenu.slidingmenu.lib.app.SlidingFragmentActivity
 * (a library no registry serves): a FragmentActivity with a sliding menu. Only the members
 * MainActivity calls. The content stays what setContentView sets; the menu is added to the content
 * frame after it, so findViewById finds the content's views before menu views of the same id, and
 * the menu's views (such as a fragment container) are found once setBehindContentView has run.
 */
package com.myappmenu.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.myappmenu.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {
    private SlidingMenu slidingMenu;

    /** Sets the menu (behind) layout. */
    public void setBehindContentView(int layoutResId) {
        SlidingMenu menu = getSlidingMenu();
        // No check on call order here; in the sliding-menu library, onPostCreate throws
        // IllegalStateException unless setBehindContentView and setContentView both ran in
        // onCreate.
        menu.setMenu(getLayoutInflater().inflate(layoutResId, menu, false));
    }

    /** The sliding menu, created and attached on first use. */
    public SlidingMenu getSlidingMenu() {
        if (slidingMenu == null) {
            slidingMenu = new SlidingMenu(this);
            attachMenu();
        }
        return slidingMenu;
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        attachMenu();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        attachMenu();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        attachMenu();
    }

    /** setContentView empties the content frame, so the menu goes back in after the new content. */
    private void attachMenu() {
        if (slidingMenu != null && slidingMenu.getParent() == null) {
            getWindow().addContentView(slidingMenu, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
