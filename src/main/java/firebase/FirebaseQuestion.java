/*
 * Plain fields: the question's name, and whether it was answered and answered correctly.
 */
package firebase;

/**
 * One question of a stored theory test as the server keeps it, the shape of
 * TheoryTestsData.FBQuestionData.
 */
public class FirebaseQuestion {
    public String questionName;
    public boolean answered;
    public boolean correct;
}
