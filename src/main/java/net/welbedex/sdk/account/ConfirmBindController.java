/*
 * Presenter for the confirm-rebind prompt. Confirm reopens phone binding with the stored account
 * and password and then closes the prompt, while cancel only closes it. It is created through
 * start, which hands it to the view via setPresenter and keeps no reference of its own.
 */
package net.welbedex.sdk.account;

public class ConfirmBindController implements ConfirmBindContract.ConfirmBindPresenter {

    private String account;
    private String password;
    private final ConfirmBindContract.ConfirmBindView view;

    private ConfirmBindController(String account, String password, ConfirmBindContract.ConfirmBindView view) {
        this.account = account;
        this.password = password;
        this.view = view;
        view.setPresenter(this);
    }

    public static void start(String account, String password, ConfirmBindContract.ConfirmBindView view) {
        new ConfirmBindController(account, password, view);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onConfirm() {
        view.showPhoneBindDialog(account, password);
        view.close();
    }

    @Override
    public void onCancel() {
        view.close();
    }

}
