/*
 * Presenter for the bind-phone prompt. It holds the account and password and, on confirm, opens
 * the phone-binding step with them and then closes the prompt. start keeps no reference of its
 * own; the controller lives only as long as the view holds it after setPresenter.
 */
package net.welbedex.sdk.account;

public class BindPhone3Controller implements BindPhone3Contract.BindPhone3Presenter {

    private String phone;
    private String password;
    private final BindPhone3Contract.BindPhone3View view;

    private BindPhone3Controller(String phone, String password, BindPhone3Contract.BindPhone3View view) {
        this.phone = phone;
        this.password = password;
        this.view = view;
        view.setPresenter(this);
    }

    public static void start(String phone, String password, BindPhone3Contract.BindPhone3View view) {
        new BindPhone3Controller(phone, password, view);
    }

    @Override
    public void onConfirm() {
        view.showPhoneBindDialog(phone, password);
        view.close();
    }

    @Override
    public void onResume() {

    }

}
