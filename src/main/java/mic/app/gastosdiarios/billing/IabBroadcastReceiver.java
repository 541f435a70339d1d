package mic.app.gastosdiarios.billing;

/**
 * Holds the listener for the store's "purchases updated" notice. ActivityIconStore implements it;
 * nothing registers a receiver for the notice.
 */
public class IabBroadcastReceiver {

    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

}
