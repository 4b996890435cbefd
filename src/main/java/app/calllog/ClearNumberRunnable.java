package app.calllog;

/**
 * Callers post this to the UI thread.
 */
public final class ClearNumberRunnable implements Runnable {

    @Override
    public void run() {
        // Errors are swallowed, for example when numberView is still null.
        try{
            DialpadFragment.numberView.setText("");
        }catch(Exception ex){
        }
    }

}
