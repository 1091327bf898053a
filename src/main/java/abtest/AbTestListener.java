package abtest;

import callback.AnalysisListener;

/**
 * Receives the user's AB-test data as JSON text.
 */
public interface AbTestListener extends AnalysisListener {
}
