/*
 * Implementers get one call per tapped bar: mastered, learned or not learned.
 */
package listeners;

/**
 * Hears which bar of the theory overview graph the user tapped.
 */
public interface TheoryOverviewPageListener {
    void onMasteredSelected();

    void onLearnedSelected();

    void onNotLearnedSelected();
}
