/*
 * Lists question ids with each question's text, a coloured marker and the date from its answer
 * record. A header above the rows counts the shown ids against all questions in
 * QuestionRepository. The view owns the id list: setQuestions replaces its contents and the
 * colour, refreshes the adapter and updates the header. The adapter then reads that list,
 * QuestionRepository and TheoryProgressStore for each row as it is drawn.
 */
package com.wellelio.mittkorkort.practicehistroy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelio.mittkorkort.R;
import com.wellelio.mittkorkort.database.contentful.Question;

import java.util.ArrayList;

import app.util.DateTimeUtils;
import data.QuestionRepository;
import data.TheoryProgressStore;

public class PracticeQuestionsListView extends ListView {

    /**
     * Starts empty and is filled only by setQuestions, so the list shows no rows until that is
     * called.
     */
    private ArrayList<Integer> questionIds;
    private TextView headerText;
    private QuestionsAdapter adapter;
    /**
     * One colour for all rows, replaced on each call to setQuestions.
     */
    private int itemColor;

    private class QuestionsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return questionIds.size();
        }

        @Override
        public Object getItem(int position) {
            // Items are Integer question ids in QuestionRepository.
            return questionIds.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if(convertView == null) {
                // A row is inflated only when the list has no recycled view to reuse.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_practice_history_question, null);
            }
            int questionId = (int) getItem(position);
            Question question = QuestionRepository.getInstance().getQuestion(questionId);
            TheoryProgressStore.AnswerRecord answerRecord = TheoryProgressStore.getInstance(getContext()).getAnswerRecord(questionId);

            TextView textViewQuestion = convertView.findViewById(R.id.textViewQuestionText);
            TextView textViewDate = convertView.findViewById(R.id.textViewAnswerDate);
            View viewAnswerType = convertView.findViewById(R.id.viewAnswerType);
            // The text and marker are set only when the repository returns a question for the id.
            if(question != null) {
                viewAnswerType.setBackgroundColor(itemColor);
                textViewQuestion.setText(question.getQuestionText());
            }

            // The date shows as a date line and a time line. A missing record or a date of 0 or
            // less clears the field instead, so a recycled row does not keep an old date.
            if(answerRecord!=null && answerRecord.date > 0) {
                textViewDate.setText(DateTimeUtils.formatDate(answerRecord.date) + "\n" + DateTimeUtils.formatTime(answerRecord.date));
            } else {
                textViewDate.setText("");
            }


            return convertView;
        }
    }

    public PracticeQuestionsListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView();
    }

    private void initView() {
        questionIds = new ArrayList<>();

        // Inflating with this list as parent, without attaching, gives the header layout
        // parameters suited to a list.
        ViewGroup header = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.header_questions_list, this, false);
        headerText = header.findViewById(R.id.textViewHeaderText);
        // The header is not selectable, so a tap on it fires no item click.
        addHeaderView(header, null, false);

        adapter = new QuestionsAdapter();
        setAdapter(adapter);
    }


    /**
     * Copies the caller's ids into this view's own list, so later changes to the caller's list
     * do not show up here.
     */
    public void setQuestions(ArrayList<Integer> questionIdsIn, int itemColorIn) {
        // The colour is stored before the adapter is notified, so the redrawn rows already use it.
        itemColor = itemColorIn;
        questionIds.clear();
        questionIds.addAll(questionIdsIn);
        adapter.notifyDataSetChanged();
        // The header shows the copied count next to the repository's total question count, through
        // the nOfnQuestions format string.
        headerText.setText(String.format(getContext().getString(R.string.nOfnQuestions), questionIds.size(), QuestionRepository.getInstance().getQuestionCount()));
    }

}
