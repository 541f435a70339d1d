/*
 * Wraps an IabResult as a checked exception, using the result's message as the exception message.
 * The other constructors build the result from a response code and message, and some also attach a
 * cause.
 */
package mic.app.gastosdiarios.billing;

/**
 * Exception thrown when something went wrong with in-app billing.
 */
public class IabException extends Exception {

    private IabResult result;

    public IabException(IabResult result) {
        this(result, null);
    }

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabException(IabResult result, Exception cause) {
        super(result.getMessage(), cause);
        this.result = result;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    public IabResult getResult() {
        return result;
    }

}
