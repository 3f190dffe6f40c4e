/*
 * Declares the contract for the confirm-rebind prompt. The presenter handles confirm and cancel,
 * and the view can reopen phone binding or close itself.
 */
package net.welbedex.sdk.account;

import net.welbedex.sdk.session.BaseView;
import net.welbedex.sdk.session.Resumable;

public interface ConfirmBindContract {

    interface ConfirmBindPresenter extends Resumable {

        void onConfirm();

        void onCancel();
    }

    interface ConfirmBindView extends BaseView<ConfirmBindPresenter> {

        void showPhoneBindDialog(String account, String password);

        void close();

    }

}
