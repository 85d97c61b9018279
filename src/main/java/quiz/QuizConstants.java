package quiz;

/**
 * Fixed values of the theory practice tests.
 */
public class QuizConstants {
    /** Questions of the full practice test, by question id (questionName) in the bank. */
    public static final int[] defaultQuestionIds = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};

    /** How many questions a practice test draws from the bank. */
    public static final int QUESTION_LIMIT = 10;

    /** Base of the question images; a setting, pointed elsewhere by tests and the start command. */
    public static String MEDIA_BASE_URL = "https://media.example/";
}
