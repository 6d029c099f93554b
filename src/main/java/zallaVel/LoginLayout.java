package zallaVel;

/**
 * A login page shown in LoginDialog: it shows the connection and login status it is given.
 */
public interface LoginLayout {
    void applyStatus(boolean connCtrl, String status);

    void setLoadingState(boolean loadingState);

    int measureHeight();
}
