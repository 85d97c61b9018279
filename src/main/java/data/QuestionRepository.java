/*
 * Holds the whole question bank in memory, loaded once when the lazy singleton is first asked for.
 * Questions are keyed by their numeric name, so lookups, the count and the ascending id list all
 * come from one sorted map.
 */
package data;

import com.contentful.vault.Vault;
import com.wellelio.mittkorkort.CustomApplication;
import com.wellelio.mittkorkort.database.contentful.ContentSpace;
import com.wellelio.mittkorkort.database.contentful.Question;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import app.util.DensityUtils;

/**
 * The theory question bank, read once through Contentful Vault from the shipped asset db.sql. A
 * question's id is its questionName as a number.
 */
public class QuestionRepository {

    private static QuestionRepository instance;

    /**
     * A TreeMap keeps its keys sorted, which is what makes getQuestionIds ascending.
     */
    private final TreeMap<Integer, Question> questions = new TreeMap<>();

    /**
     * Synchronized so that two threads asking at the same moment build only one repository and
     * load the bank only once.
     */
    public static synchronized QuestionRepository getInstance() {
        if (instance == null) {
            instance = new QuestionRepository();
        }
        return instance;
    }

    private QuestionRepository() {
        // in the language the app's other texts take
        List<Question> all = Vault.with(CustomApplication.getAppContext(), ContentSpace.class)
                .fetch(Question.class)
                .all(DensityUtils.getLanguageCode());
        for (Question question : all) {
            try {
                // The name is trimmed before parsing, so " 12 " becomes id 12; a later entry with
                // the same number replaces the earlier one.
                questions.put(Integer.valueOf(question.questionName.trim()), question);
            } catch (RuntimeException e) {
                // an entry without a numeric name can't be asked for by id
            }
        }
    }

    /** Null when the bank holds no question with this id. */
    public Question getQuestion(int id) {
        return questions.get(id);
    }

    public int getQuestionCount() {
        return questions.size();
    }

    /** Every question id in the bank, ascending. */
    public ArrayList<Integer> getQuestionIds() {
        return new ArrayList<>(questions.keySet());
    }
}
