/*
 * Presenter for the exit dialog: it binds itself to the view when built and turns the user's
 * choice into an onExit code for the host's listener.
 */
package net.welbedex.sdk.exit;

import net.welbedex.sdk.session.LoginManager;

public class ExitPresenterImpl implements ExitContract.ExitPresenter {

    private final ExitContract.ExitView view;

    /**
     * The listener is read once, when the presenter is built, so setLoginListener must be called
     * before attach for it to take effect here.
     */
    private final LoginManager.LoginListener loginListener = LoginManager.getInstance().getLoginListener();

    private ExitPresenterImpl(ExitContract.ExitView exitView) {
        this.view = exitView;
        exitView.setPresenter(this);
    }

    public static void attach(ExitContract.ExitView exitView) {
        new ExitPresenterImpl(exitView);
    }

    @Override
    public void confirm() {
        view.dismissView();
        // Code 0 means exit confirmed; onCancel sends 1 for cancel or back.
        loginListener.onExit(0);
    }

    @Override
    public void cancel() {
        view.dismissView();
        onCancel();
    }

    @Override
    public void onCancel() {
        loginListener.onExit(1);
    }

    @Override
    public void onResume() {}
}
