/*
 * Declares start, finish and failure notifications, the last with an error message.
 */
package appversion;

public interface AppVersionListener {

    public void onStart();

    public void onFinish();

    public void onFailure(String errorMessage);

}
