package build.leash.sdk;

/**
 * A call to the Leash platform that did not give a result: the platform refused it, or it could
 * not be carried out. The message is the platform's own where it gave one.
 */
public class LeashError extends Exception {
    public LeashError(String message) {
        super(message);
    }

    public LeashError(String message, Throwable cause) {
        super(message, cause);
    }
}
