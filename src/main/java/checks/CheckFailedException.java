package checks;

/**
 * Thrown when a required condition does not hold.
 */
public class CheckFailedException extends RuntimeException {
    public CheckFailedException(String message) {
        super(message);
    }
}
