/*
 * A ViewPager that steps through the getting-started choices without swipe gestures. It builds its
 * selection views once and wires them so that a city selection moves to the next page and a
 * frequency selection reports onFinished. A practice-type view is also built and wired, and
 * isPrivateInstructorPractice reads its answer. The adapter's two pages hold the city view (page
 * 0) and the frequency view (page 1). Page changes come only from nextPage and previousPage, which
 * also notify the listener. The getters read the current choices straight from the views.
 */
package com.wellelio.mittkorkort.gettingstarted;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.wellelio.mittkorkort.net.models.structures.ICity;
import com.wellelio.mittkorkort.net.models.structures.IUserPractice;

public class PracticeStepsViewPager extends ViewPager {
    private static final String TAG = PracticeStepsViewPager.class.getSimpleName();
    private CitiesSelectionView citiesView;
    private PracticeTypeSelectionView practiceTypeView;
    private DrivingFrequencySelectionView frequencyView;
    private PracticeStepsViewPager.PracticeStepsListener listener;
    private PracticeStepsPagerAdapter pagerAdapter;
    /**
     * Never set to true here, so both touch overrides return false and the user cannot swipe
     * between pages.
     */
    private boolean touchEnabled = false;

    public PracticeStepsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        citiesView = new CitiesSelectionView(getContext());
        practiceTypeView = new PracticeTypeSelectionView(getContext());
        frequencyView = new DrivingFrequencySelectionView(getContext());

        // Any city click, even one on the already selected city, advances the pager.
        citiesView.setCitiesSelectionViewListener(new CitiesSelectionView.CitiesSelectionListener() {
            @Override
            public void onCitySelectionChanged() {
                nextPage();
            }
        });

        practiceTypeView.setPracticeTypeSelectionViewListener(new PracticeTypeSelectionView.PracticeTypeSelectionListener() {
            @Override
            public void onPracticeTypeChanged() {
                nextPage();
            }
        });

        frequencyView.setDrivingFrequencySelectionViewListener(new DrivingFrequencySelectionView.DrivingFrequencySelectionListener() {
            @Override
            public void onFrequencySelectionChanged() {
                if (listener != null) {
                    listener.onFinished();
                }
            }
        });

        pagerAdapter = new PracticeStepsPagerAdapter();
        setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Example: on page 0 of 2 it moves to page 1, notifies the listener and returns true; on page
     * 1 it returns false and notifies nobody.
     */
    public boolean nextPage() {
        if (getCurrentItem() + 1 < pagerAdapter.getCount()) {
            setCurrentItem(getCurrentItem() + 1, true);

            if (listener != null) {
                listener.onNextPage();
            }

            return true;
        }

        return false;
    }

    /**
     * Does nothing on page 0, so the caller decides what back means there.
     */
    public void previousPage() {
        if (getCurrentItem() > 0) {
            setCurrentItem(getCurrentItem() - 1, true);

            if (listener != null) {
                listener.onPreviousPage();
            }
        }
    }

    private class PracticeStepsPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
        }

        /**
         * The page views are fields created once, so the same instance is added again when a page
         * is recreated. This depends on destroyItem removing it first, because addView throws for
         * a child that already has a parent.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LinearLayout itemView;

            if (position == 0) {
                itemView = citiesView;
            } else {
                itemView = frequencyView;
            }

            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (touchEnabled) {
            return super.onInterceptTouchEvent(ev);
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchEnabled) {
            return super.onTouchEvent(ev);
        }

        return false;
    }

    public boolean isPrivateInstructorPractice() {
        return practiceTypeView.isYesSelected();
    }

    public DrivingFrequencyListView.FrequencyOption getDrivingFrequency() {
        return frequencyView.getSelectedItem();
    }

    public ICity getSelectedCity() {
        return citiesView.getSelectedCity();
    }

    /**
     * Needs userPractice.data to be non-null. It must run before the user can choose a city,
     * because it fills the city list.
     */
    public void setData(IUserPractice userPractice) {
        citiesView.setData(userPractice.data.cities());
    }

    public interface PracticeStepsListener {
        void onPreviousPage();

        void onNextPage();

        void onFinished();
    }

    public void setPracticeStepsViewPagerListener(PracticeStepsListener listener) {
        this.listener = listener;
    }
}
