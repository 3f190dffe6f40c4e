/*
 * Pairs the view and presenter of the second password-reset step. The presenter validates and
 * submits the new password and handles sign-up, back-to-login and cancel. The view closes itself,
 * reopens the first step, shows toasts or backup account info, or opens the login and sign-up
 * dialogs.
 */
package net.welbedex.sdk.account;

import android.content.Context;

import net.welbedex.sdk.data.local.LocalStore;
import net.welbedex.sdk.session.BaseView;
import net.welbedex.sdk.session.Resumable;

public interface ResetPasswordContract {
  interface View extends BaseView<ResetPasswordContract.Presenter> {
    void closeDialog();

    void showFirstStep();

    void showSuccessToast(String message);

    void showErrorToast(String message);

    void showBackupInfo(String account, String password);

    void showLoginDialog();

    void showSignUpDialog();
  }

  interface Presenter extends Resumable {

    void onCancel();

    void onPhoneSignUp(Context context);

    void onFastSignUp(Context context);

    void resetPassword(Context context, String phone, String verificationCode, String password1, String password2);

    LocalStore getLocalStore();

    void onBackToLogin(Context context);
  }
}
