/*
 * Declares the two sides of an account-list screen. The presenter takes the user's actions:
 * picking, deleting or submitting an account, the sign-up and find-password buttons, the arrow,
 * refresh and cancel. It also exposes the LocalStore. The view shows stored and recent accounts,
 * errors, toasts and dialogs, toggles the arrow and can pre-fill credentials.
 */
package net.welbedex.sdk.account;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.List;

import net.welbedex.sdk.data.local.LocalStore;
import net.welbedex.sdk.data.local.UserEntity;
import net.welbedex.sdk.session.BaseView;
import net.welbedex.sdk.session.Resumable;

public interface AccountListContract {
  interface Presenter extends Resumable {
    void onFindPasswordClick(Context context);

    void onSignUpClick(Context context);

    void onFastSignUpClick(Context context);

    LocalStore getLocalStore();

    void onRefresh();

    void onDeleteAccount(UserEntity account);

    void onSelectAccount(UserEntity account);

    void onSubmit(Context context, String account, String password);

    void onArrowClick();

    void onCancel();
  }

  interface View extends BaseView<Presenter> {
    void showError(String message);

    void showAccountList(@NonNull List<UserEntity> list);

    void showRecentAccounts(@NonNull List<UserEntity> list);

    void showToast(String message);

    void showForgotPasswordDialog();

    void hideAccountList();

    /**
     * Shows the name and password of the account that was just created, for the player to keep.
     */
    void showBackupInfo(String account, String password);

    void showSignUpDialog();

    void closeView();

    void showArrow();

    void hideArrow();

    void fillAccount(String username, String password);
  }
}
