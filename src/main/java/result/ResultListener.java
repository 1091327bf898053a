package result;

import abtest.UserAbTestDataListener;

/**
 * Result of a keyed request to the back end.
 */
public interface ResultListener extends UserAbTestDataListener {
}
