/*
 * Maps each booking web page to a toolbar title string and a URL path suffix. It also keeps a
 * static table that says, for each page, where back leads and which of up to two toolbar actions
 * it offers. The static initializer fills the table once, and the activity looks up an entry each
 * time it changes page. Two parsers turn an http(s) URL or a custom-scheme deep link back into a
 * page. Each one tests the URL path against every enum path suffix in declaration order and
 * returns null when nothing matches.
 */
package com.wellelio.mittkorkort.schedule;

import android.net.Uri;

import com.wellelio.mittkorkort.R;

import java.util.HashMap;

public class ScheduleNavigation {

    /**
     * Both parsers return the first constant, in this declaration order, whose path ends the URL
     * path. For example, /booking/schedule ends with booking/schedule but not with the bare
     * booking of BOOKING, so it gives BOOKING_SCHEDULE.
     */
    public enum SchedulePage {
        SIGN_IN(R.string.Sign_In, "account/signin"),
        SIGN_UP(R.string.Create_Account, "account/signup"),
        BOOKING(R.string.Schedule, "booking"),
        BOOKING_PURCHASES(R.string.Purchases, "booking/purchases"),
        BOOKING_ORDER(R.string.Lessons_Courses, "booking/order"),
        BOOKING_INFO(R.string.Info, "booking/info"),
        BOOKING_CONFIRMATION(R.string.Confirmation, "booking/confirmation"),
        BOOKING_TERMS(R.string.Terms_Conditions, "booking/terms"),
        BOOKING_SCHEDULE(R.string.Schedule_a_Lesson, "booking/schedule"),
        BOOKING_VIEW(R.string.Details, "booking/view"),
        BOOKING_EDIT(R.string.Reschedule, "booking/edit"),
        BOOKING_CHECKOUT(R.string.Klarna_Checkout, "booking/checkout"),
        INSTRUCTIONS(R.string.All_instructors, "instructors"),
        SERVICES(R.string.All_Services, "services"),
        LESSONS_HISTORY(R.string.Lesson_History, "booking/lessonsHistory");

        /**
         * titleRes is a string resource id set as the toolbar title. path is appended after the
         * booking base URL to load the page, and it is also the suffix that recognises the page in
         * a URL.
         */
        public int titleRes;
        public String path;

        SchedulePage(int titleRes, String path) {
            this.titleRes = titleRes;
            this.path = path;
        }
    }

    /**
     * A null previousPage means back never loads another page. A zero backTitle hides the up
     * arrow, and back then does nothing unless previousPage is set. A null action page adds no
     * menu item. A cancel flag makes the loaded target URL carry &cancel=true.
     */
    public static class PageConfig {

        public SchedulePage page;
        public SchedulePage previousPage;
        public SchedulePage action1Page;
        public SchedulePage action2Page;
        public int backTitle;
        public int action1Title;
        public int action2Title;
        public boolean cancelBack;
        public boolean cancelAction1;
        public boolean cancelAction2;

        /**
         * The shorter constructors chain into the full one and default to no action pages, zero
         * titles and false cancel flags.
         */
        public PageConfig(SchedulePage page, SchedulePage previousPage, int backTitle) {
            this(page, previousPage, backTitle, null, 0);
        }

        public PageConfig(SchedulePage page, SchedulePage previousPage, int backTitle, SchedulePage action1Page, int action1Title) {
            this(page, previousPage, backTitle, false, action1Page, action1Title, false);
        }

        public PageConfig(SchedulePage page, SchedulePage previousPage, int backTitle, boolean cancelBack, SchedulePage action1Page, int action1Title, boolean cancelAction1) {
            this(page, previousPage, backTitle, cancelBack, action1Page, action1Title, cancelAction1, null, 0, false);
        }

        public PageConfig(SchedulePage page, SchedulePage previousPage, int backTitle, boolean cancelBack, SchedulePage action1Page, int action1Title, boolean cancelAction1, SchedulePage action2Page, int action2Title, boolean cancelAction2) {
            this.page = page;
            this.previousPage = previousPage;
            this.action1Page = action1Page;
            this.action2Page = action2Page;
            this.backTitle = backTitle;
            this.action1Title = action1Title;
            this.action2Title = action2Title;
            this.cancelBack = cancelBack;
            this.cancelAction1 = cancelAction1;
            this.cancelAction2 = cancelAction2;
        }
    }

    /**
     * Every enum constant gets an entry in the static block below, so a lookup for any page
     * returns a config.
     */
    public static HashMap<SchedulePage, PageConfig> pageConfigs = new HashMap<>();

    static {
        // SIGN_IN has no previous page but a nonzero back title, so back closes the activity.
        pageConfigs.put(SchedulePage.SIGN_IN,
                new PageConfig(SchedulePage.SIGN_IN, null, R.string.Back));
        pageConfigs.put(SchedulePage.SIGN_UP,
                new PageConfig(SchedulePage.SIGN_UP,
                        SchedulePage.SIGN_IN, R.string.Back));

        // BOOKING is the root page: back closes the activity, and its single action opens
        // BOOKING_INFO.
        pageConfigs.put(SchedulePage.BOOKING,
                new PageConfig(SchedulePage.BOOKING, null, R.string.Back,
                        false, SchedulePage.BOOKING_INFO, R.string.Info, false));

        pageConfigs.put(SchedulePage.BOOKING_PURCHASES,
                new PageConfig(SchedulePage.BOOKING_PURCHASES, SchedulePage.BOOKING, R.string.Back));

        // With backTitle 0 and no previous page, the up arrow is hidden and back is ignored, so
        // Cancel is the only way out; it loads BOOKING with cancel=true. BOOKING_SCHEDULE and
        // BOOKING_EDIT follow the same pattern.
        pageConfigs.put(SchedulePage.BOOKING_ORDER,
                new PageConfig(SchedulePage.BOOKING_ORDER, null, 0,
                        false, SchedulePage.BOOKING, R.string.Cancel, true));

        pageConfigs.put(SchedulePage.BOOKING_INFO,
                new PageConfig(SchedulePage.BOOKING_INFO, SchedulePage.BOOKING, R.string.Back));

        // This uses the five-argument constructor, so the Finish action returns to BOOKING without
        // the cancel flag and there is no back.
        pageConfigs.put(SchedulePage.BOOKING_CONFIRMATION,
                new PageConfig(SchedulePage.BOOKING_CONFIRMATION, null, 0,
                        SchedulePage.BOOKING, R.string.Finish));

        pageConfigs.put(SchedulePage.BOOKING_TERMS,
                new PageConfig(SchedulePage.BOOKING_TERMS, SchedulePage.BOOKING_CHECKOUT, R.string.Back));

        pageConfigs.put(SchedulePage.BOOKING_SCHEDULE,
                new PageConfig(SchedulePage.BOOKING_SCHEDULE, null, 0,
                        false, SchedulePage.BOOKING, R.string.Cancel, true));

        pageConfigs.put(SchedulePage.BOOKING_VIEW,
                new PageConfig(SchedulePage.BOOKING_VIEW, SchedulePage.BOOKING, R.string.Back));

        pageConfigs.put(SchedulePage.BOOKING_EDIT,
                new PageConfig(SchedulePage.BOOKING_EDIT, null, 0,
                        false, SchedulePage.BOOKING, R.string.Cancel, true));

        // Checkout has both exits: back returns to BOOKING_ORDER without cancel, while Cancel
        // loads BOOKING with cancel=true.
        pageConfigs.put(SchedulePage.BOOKING_CHECKOUT,
                new PageConfig(SchedulePage.BOOKING_CHECKOUT, SchedulePage.BOOKING_ORDER, R.string.Back,
                        false, SchedulePage.BOOKING, R.string.Cancel, true));

        pageConfigs.put(SchedulePage.INSTRUCTIONS,
                new PageConfig(SchedulePage.INSTRUCTIONS, SchedulePage.BOOKING_ORDER, R.string.Back));

        pageConfigs.put(SchedulePage.SERVICES,
                new PageConfig(SchedulePage.SERVICES, SchedulePage.BOOKING_ORDER, R.string.Back));

        pageConfigs.put(SchedulePage.LESSONS_HISTORY,
                new PageConfig(SchedulePage.LESSONS_HISTORY, SchedulePage.BOOKING, R.string.Back));
    }

    public static SchedulePage pageFromUrl(String url) {
        if (url.startsWith("http")) {
            Uri uri = Uri.parse(url);
            String path = uri.getPath();
            if (path != null) {
                for (SchedulePage page : SchedulePage.values()) {
                    if (path.endsWith(page.path)) {
                        return page;
                    }
                }
            }
        }

        return null;
    }

    // Used for parsing deep links from web and redirect
    public static SchedulePage pageFromDeepLink(String url) {
        if (url.startsWith("mdacademy://")) {
            Uri uri = Uri.parse(url);
            String pageUrl = uri.getQueryParameter("page");
            if (pageUrl != null) {
                String path = Uri.parse(pageUrl).getPath();
                if (path != null) {
                    for (SchedulePage page : SchedulePage.values()) {
                        if (path.endsWith(page.path)) {
                            return page;
                        }
                    }
                }
            }
        }

        return null;
    }
}
