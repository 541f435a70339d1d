package mic.app.gastosdiarios.billing;

/**
 * Outcome of a billing operation: the store's response code (0 is success) and a message.
 */
public class IabResult {

    private int response;
    private String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message + " (response: " + response + ")";
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == BillingHelper.BILLING_RESPONSE_RESULT_OK;
    }

    @Override
    public String toString() {
        return "IabResult: " + message;
    }

}
