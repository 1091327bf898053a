package callback;

import result.ResultListener;

/**
 * Result of a keyed analysis request.
 */
public interface AnalysisListener extends ResultListener {
}
