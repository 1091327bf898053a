package callback;

/**
 * Outcome of the ad SDK's init.
 */
public interface InitListener {
    void onInitializationSuccess();

    void onInitializationFail(String message);
}
