/*
 * Offers a yes/no choice as two buttons in a layout that fills its parent, and tracks which button
 * was pressed in selectedIndex. Each click sets the index, repaints both buttons through
 * updateButtons, then notifies the listener. So when the listener calls isYesSelected, it reads
 * the new choice. Until a button is pressed, the index stays -1 and both buttons look unselected.
 * Once a choice is made, the code offers no way to clear it.
 */
package com.wellelio.mittkorkort.gettingstarted;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.wellelio.mittkorkort.R;

public class PracticeTypeSelectionView extends LinearLayout {

    //MARK - PRIVATE FIELDS

    private Button practiceNoButton;
    private Button practiceYesButton;
    /**
     * Only -1, 0 and 1 are ever stored here. updateButtons changes nothing for any other value.
     */
    private int selectedIndex = -1; //0 for No, 1 for Yes

    private PracticeTypeSelectionListener listener;

    //MARK - CONSTRUCTOR

    public PracticeTypeSelectionView(Context context) {
        super(context);
        initViews();
    }

    //MARK - INITIALISATION

    private void initViews() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        layoutInflater.inflate(R.layout.practice_type_selection_view, this, true);

        this.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        practiceNoButton = findViewById(R.id.buttonPracticeNo);
        practiceYesButton = findViewById(R.id.buttonPracticeYes);

        practiceNoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking No while it is already selected still repaints and still notifies, so
                // the listener can fire even when the value did not change.
                selectedIndex = 0;
                updateButtons();

                if (listener != null) {
                    listener.onPracticeTypeChanged();
                }
            }
        });

        practiceYesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedIndex = 1;
                updateButtons();

                if (listener != null) {
                    listener.onPracticeTypeChanged();
                }
            }
        });

        // Paints the starting state while selectedIndex is still -1, which shows both buttons
        // green with white text.
        updateButtons();
    }

    //MARK - OPEN AND PRIVATE AND SPECIAL METHODS

    private void updateButtons()
    {
        // The chosen button is shown white with dark gray text and the other green with white
        // text. With no choice, both stay green.
        if (selectedIndex == -1) { //no item was selected
            practiceNoButton.setBackgroundResource(R.drawable.round_button_green);
            practiceNoButton.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTextWhite));

            practiceYesButton.setBackgroundResource(R.drawable.round_button_green);
            practiceYesButton.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTextWhite));
        }
        else if (selectedIndex == 0) { //"No" is selected
            practiceNoButton.setBackgroundResource(R.drawable.round_button_white);
            practiceNoButton.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTextDarkGray));

            practiceYesButton.setBackgroundResource(R.drawable.round_button_green);
            practiceYesButton.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTextWhite));
        }
        else if (selectedIndex == 1) { //"Yes" is selected
            practiceYesButton.setBackgroundResource(R.drawable.round_button_white);
            practiceYesButton.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTextDarkGray));

            practiceNoButton.setBackgroundResource(R.drawable.round_button_green);
            practiceNoButton.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTextWhite));
        }
    }

    //MARK - GETTERS

    public boolean isYesSelected() {
        // Returns false both for No and for no choice at all, so this getter alone cannot tell
        // those two apart.
        return selectedIndex == 1;
    }


    //MARK - PRACTICE TYPE SELECTION VIEW LISTENER

    //Interface
    public interface PracticeTypeSelectionListener {
        void onPracticeTypeChanged();
    }

    //Setter
    public void setPracticeTypeSelectionViewListener(PracticeTypeSelectionListener listener) {
        this.listener = listener;
    }
}
