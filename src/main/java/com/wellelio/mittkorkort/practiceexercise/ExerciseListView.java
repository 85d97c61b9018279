/*
 * Shows an exercise as a checklist inside a `ListView`: an instruction or spacer row, a title row,
 * one tappable row per sub-item, and a trailing spacer. All rows live in `items`, which the inner
 * adapter renders. Each `setData` overload rebuilds the rows from its source. `setStates` copies
 * completion flags onto the sub-item rows. Tapping a row toggles it and reports its sub-item index
 * to the registered listener. `areAllChecked` tells the caller whether every sub-item row is
 * selected.
 */
package com.wellelio.mittkorkort.practiceexercise;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.wellelio.mittkorkort.R;
import com.wellelio.mittkorkort.net.models.structures.GeneralMessage;
import com.wellelio.mittkorkort.net.models.structures.IDrivingExerciseState;
import com.wellelio.mittkorkort.net.models.structures.IExercise;
import com.wellelio.mittkorkort.net.models.structures.ITranslation;
import com.wellelio.mittkorkort.net.models.structures.SubItemsResponse;

import app.util.HtmlUtils;

import java.util.ArrayList;

public class ExerciseListView extends ListView {
    private static final String TAG = ExerciseListView.class.getSimpleName();
    /**
     * Rows in display order. Each `setData` replaces the list rather than editing it, and the
     * adapter reads this field on every call.
     */
    private ArrayList<ExerciseItem> items;
    private ExerciseAdapter adapter;
    private ExerciseTaskListener listener;

    public ExerciseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setDivider(null);
        setDividerHeight(0);

        items = new ArrayList<>();

        adapter = new ExerciseAdapter();
        setAdapter(adapter);
    }

    public boolean areAllChecked(){
        // Only sub-item rows count: spacer and instruction rows have a null translation, and title
        // rows are skipped by flag. With no sub-items this returns true.
        for(int i = 0; i < items.size(); i++) {
            if (items.get(i).translation != null && items.get(i).isTitle == false
                    && items.get(i).selected == false)
                return false;
        }
        return true;
    }

    public void toggleItem(int pos) {
        // `pos` is the adapter row index, not the sub-item index stored in the row.
        items.get(pos).selected = !items.get(pos).selected;
        adapter.notifyDataSetChanged();
    }

    public void setData(IExercise exercise) {
        items = new ArrayList<>();
        // The boolean constructor with false builds the instruction row.
        items.add(new ExerciseItem(null, false));
        items.add(new ExerciseItem(exercise.title, true));
        for (int i = 0; i < exercise.subItems.size(); i++)
            items.add(new ExerciseItem(exercise.subItems.get(i), i));
        // A null translation with the int constructor builds a spacer.
        items.add(new ExerciseItem(null, -1));

        adapter.notifyDataSetChanged();
    }

    public void setStates(IDrivingExerciseState exerciseState) {
        ArrayList<Boolean> state = exerciseState.subItemsState();

        // sub items start after the instruction and title rows
        for (int i = 0; i < state.size(); i++) {
            // `state` must not hold more entries than there are sub-item rows. With 3 sub-items
            // the rows are 2, 3 and 4. A fourth entry would land on the spacer at row 5, and a
            // fifth would throw `IndexOutOfBoundsException`.
            items.get(i + 2).selected = state.get(i);
        }
        adapter.notifyDataSetChanged();
    }

    public void setData(GeneralMessage message) {
        items = new ArrayList<>();
        // This layout opens with a spacer instead of the instruction row, so sub-items still start
        // at row 2.
        items.add(new ExerciseItem(null, -1));
        items.add(new ExerciseItem(message.title, true));
        for (int i = 0; i < message.subitems.size(); i++)
            items.add(new ExerciseItem(message.subitems.get(i), i));
        items.add(new ExerciseItem(null, -1));

        adapter.notifyDataSetChanged();
    }

    public void setData(SubItemsResponse subItemsResponse) {
        items = new ArrayList<>();
        items.add(new ExerciseItem(null, -1));
        items.add(new ExerciseItem(subItemsResponse.title, true));
        for (int i = 0; i < subItemsResponse.getSubitems().size(); i++) {
            items.add(new ExerciseItem(subItemsResponse.getSubitems().get(i), i));
        }
        items.add(new ExerciseItem(null, -1));

        adapter.notifyDataSetChanged();
    }

    public void setExerciseListViewListener(ExerciseTaskListener listener) {
        this.listener = listener;
    }

    /**
     * `index` is the sub-item index, and `completed` is the row's selection state after the
     * toggle.
     */
    public interface ExerciseTaskListener {
        void onTaskChanged(int index, boolean completed);
    }

    private class ExerciseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A row view is inflated only when there is none to recycle; otherwise the
                // passed-in view is reused.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_practice_exercise, null);
            }

            final ExerciseItem item = (ExerciseItem) getItem(position);
            View viewSeparator = convertView.findViewById(R.id.viewSeparator);
            View viewSpace = convertView.findViewById(R.id.viewSpace);
            TextView textViewInstruction = convertView.findViewById(R.id.textViewExerciseInstruction);
            TextView textViewTitle = convertView.findViewById(R.id.textViewExerciseTitle);
            TextView textViewMessage = convertView.findViewById(R.id.textViewExerciseMessage);

            if (item != null) {
                // Recycled views may carry another row type's visibility, so every part is hidden
                // first and then only the parts for this row are shown.
                viewSeparator.setVisibility(View.GONE);
                viewSpace.setVisibility(View.GONE);
                textViewInstruction.setVisibility(View.GONE);
                textViewTitle.setVisibility(View.GONE);
                textViewMessage.setVisibility(View.GONE);

                // Flags are checked in this order, and any row with none of the three flags set is
                // a sub-item.
                if (item.isInstruction) {
                    textViewInstruction.setVisibility(View.VISIBLE);
                    textViewInstruction.setText(Html.fromHtml(getResources().getString(R.string.practice_exercise_instructions)));
                } else if (item.isTitle) {
                    viewSeparator.setVisibility(View.VISIBLE);
                    textViewTitle.setVisibility(View.VISIBLE);
                    // Title rows can have a null translation, which shows empty text.
                    if (null != item.translation)
                        textViewTitle.setText(item.translation.getText());
                    else
                        textViewTitle.setText("");
                    textViewTitle.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.exercise_bg_top));

                } else if (item.isSpacer) {
                    viewSpace.setVisibility(View.VISIBLE);
                } else {
                    textViewMessage.setVisibility(View.VISIBLE);
                    // Sub-item rows always have a translation, because the int constructor turns a
                    // null translation into a spacer.
                    HtmlUtils.setHtmlText(textViewMessage, item.translation.getText());
                    // The click handler is rebound on every bind so that it captures this row's
                    // position. It reads `item.selected` after `toggleItem`, so the listener gets
                    // the new state.
                    textViewMessage.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            toggleItem(position);
                            if (listener != null)
                                listener.onTaskChanged(item.position, item.selected);
                        }
                    });
                    // The last sub-item sits at `size - 2` because the spacer is last. With 3
                    // sub-items (6 rows), rows 2 and 3 get the middle background and a separator.
                    // Row 4 gets the bottom background with no separator.
                    if (position < items.size() - 2) {
                        viewSeparator.setVisibility(View.VISIBLE);
                        if (item.selected) textViewMessage.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.exercise_bg_middle_selected));
                        else textViewMessage.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.exercise_bg_middle));
                    } else {
                        viewSeparator.setVisibility(View.GONE);
                        if (item.selected) textViewMessage.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.exercise_bg_bottom_selected));
                        else textViewMessage.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.exercise_bg_bottom));
                    }
                }
            }

            return convertView;
        }
    }



    /**
     * One list row. The constructors set at most one of `isSpacer`, `isInstruction` and `isTitle`;
     * a row with none of them set is a sub-item.
     */
    public class ExerciseItem {
        public boolean isSpacer = false;
        public boolean isInstruction = false;
        public boolean isTitle = false;
        public boolean selected = false;
        public int position = 0;

        public ITranslation translation;

        public ExerciseItem(ITranslation translation, int position) {
            // For a spacer, `position` stays 0 and `translation` stays null.
            if (translation != null) {
                this.position = position;
                this.translation = translation;
            } else
                this.isSpacer = true;
        }

        public ExerciseItem(ITranslation translation, boolean isTitle) {
            // Header rows take -1 as their position. The flag picks title when true and
            // instruction when false.
            position = -1;
            this.translation = translation;
            this.isInstruction = !isTitle;
            this.isTitle = isTitle;
        }
    }
}
