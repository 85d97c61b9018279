package analytics;

/**
 * The support-chat and unread-count front.
 * (Placeholder written by the lead so that CustomApplication compiles; Part 1 core work fills it.)
 */
public class AnalyticsTracker {

    public static void update() {
    }

    public static void start() {
    }
}
