/*
 * Subclasses must supply only the title and override whichever empty hooks they need. By default a
 * page adds no menu and lets back presses through.
 */
package pages;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;

/**
 * A main page that MainActivity shows in its content area. MainActivity calls the public
 * methods in the first group; each one hands on to the hook a page overrides.
 */
public abstract class BasePage extends LinearLayout {

    public BasePage(Context context) {
        super(context);
    }

    public abstract String getTitle();

    /**
     * The page's options menu resource, or 0 for none.
     */
    public int getMenu() {
        return 0;
    }

    /**
     * True when the page consumed the back press.
     */
    public boolean handleBackPressed() {
        // The default hook returns false, so the activity handles the press itself.
        return onBackPressed();
    }

    public void onShow() {
        onPageShown();
    }

    public void onHide() {
        onPageHidden();
    }

    /**
     * Called when the activity resumes with this page showing.
     */
    public void refresh() {
        onResume();
    }

    public void saveState(Bundle state) {
        onSaveState(state);
    }

    /**
     * The page is created again from a saved state.
     */
    public void restoreState(Bundle state) {
        // onCreate runs before onRestoreState, so a page can rebuild itself first and then apply
        // the saved values.
        onCreate(state);
        onRestoreState(state);
    }

    public void onPageShown() {
    }

    public void onPageHidden() {
    }

    public void onResume() {
    }

    public void onCreate(Bundle state) {
    }

    public void onSaveState(Bundle state) {
    }

    public void onRestoreState(Bundle state) {
    }

    public boolean onBackPressed() {
        return false;
    }
}
