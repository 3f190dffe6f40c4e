/*
 * Shows the second password-reset step as a borderless dialog. It reads the phone and verification
 * code from its arguments and forwards the two new passwords, plus the sign-up and back-to-login
 * taps, to its presenter. It also shows toasts and backup account info for the presenter. Moving
 * to another step opens the matching dialog, or reuses one by fragment tag, and attaches a fresh
 * presenter built with this presenter's LocalStore. A presenter must be set through setPresenter
 * before the dialog resumes or any button is tapped.
 */
package net.welbedex.sdk.account;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import net.welbedex.sdk.R;
import net.welbedex.sdk.util.CustomToast;

public class ResetPasswordDialog extends DialogFragment implements ResetPasswordContract.View {
    private ResetPasswordContract.Presenter presenter;
    private String phone;
    private String verificationCode;


    /**
     * Phone and code go in as fragment arguments, so they are restored with the fragment;
     * onCreateView copies them into the fields.
     */
    public static ResetPasswordDialog newInstance(String phone, String verificationCode) {
        Bundle bundle = new Bundle();
        bundle.putString("PHONE", phone);
        bundle.putString("VERIFICATION_CODE", verificationCode);
        ResetPasswordDialog dialog = new ResetPasswordDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void closeDialog() {
        // Closes through DialogFragment.dismiss, which does not trigger onCancel, so the
        // presenter's onCancel does not run on this path.
        dismiss();
    }


    @Override
    public void showFirstStep() {
        // Goes back to the first reset step. An existing first-step dialog with this tag is
        // reused, otherwise a new one is shown with the stored phone and code. A new
        // ForgotPasswordPresenterImpl is attached in either case.
        ForgotPasswordDialog dialog = (ForgotPasswordDialog) getFragmentManager().findFragmentByTag("ForgotPassword2_1Dialog");
        if (dialog == null) {
            dialog = ForgotPasswordDialog.newInstanceWithArgs(phone, verificationCode);
            dialog.show(getFragmentManager(), "ForgotPassword2_1Dialog");
        }
        ForgotPasswordPresenterImpl.attach(presenter.getLocalStore(), dialog);
    }

    @Override
    public void showSuccessToast(String message) {
        // Presenter callbacks can arrive after the fragment has left its activity; then no toast
        // is shown.
        if (getActivity() == null) {
            return;
        }
        // Success uses a centred CustomToast, while errors use a plain Toast.
        CustomToast toast = CustomToast.makeToast(
                getActivity().getApplicationContext(),
                message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void showErrorToast(String message) {
        if (getActivity() == null) {
            return;
        }
        Toast.makeText(getActivity().getApplicationContext(),
                message, Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    public void showBackupInfo(String account, String password) {
        if (getActivity() == null) {
            return;
        }
        // Built with the activity rather than the application context, since a dialog needs an
        // activity window.
        new BackupInfoDialog(getActivity(), account, password).show();
    }

    @Override
    public void setPresenter(ResetPasswordContract.Presenter presenter) {
        // Called from the presenter's constructor when attach runs.
        this.presenter = presenter;
    }

    @Override
    public void showLoginDialog() {
        // A login dialog already shown under this tag is reused; in either case a new
        // LoginPresenter is created with this presenter's store.
        LoginDialog dialog = (LoginDialog) getFragmentManager().findFragmentByTag("LoginDialog");
        if (dialog == null) {
            dialog = LoginDialog.newInstance();
            dialog.show(getFragmentManager(), "LoginDialog");
        }
        LoginPresenter.create(presenter.getLocalStore(), dialog);
    }

    @Override
    public void showSignUpDialog() {
        // Same reuse-by-tag pattern as showLoginDialog, wired to a PhoneRegisterPresenter.
        SignUpDialog dialog =
                (SignUpDialog) getFragmentManager().findFragmentByTag("SignUpDialog");
        if (dialog == null) {
            dialog = SignUpDialog.newInstance();
            dialog.show(getFragmentManager(), "SignUpDialog");
        }
        PhoneRegisterPresenter.create(presenter.getLocalStore(), dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Dialog cancels, such as the back key, go to the presenter. Touching outside does not
        // cancel, because onCreateView turns that off.
        super.onCancel(dialog);
        presenter.onCancel();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        // The window is made transparent so only the inflated layout's own background shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Removes the title bar; this must happen before the dialog's content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        Bundle args = getArguments();
        // Without arguments, phone and code stay null and are passed on to the presenter as null.
        if (args != null) {
            phone = args.getString("PHONE");
            verificationCode = args.getString("VERIFICATION_CODE");
        }
        View layout = inflater.inflate(R.layout.cx_dialog_fragment_forgot_password_2_2, container);
        final EditText password1Edit = layout.findViewById(R.id.password1);
        final EditText password2Edit = layout.findViewById(R.id.password2);
        // The application context is captured once and used for every request the buttons start.
        final Context context = getActivity().getApplicationContext();
        layout.findViewById(R.id.login)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String password1 = password1Edit.getText().toString();
                        String password2 = password2Edit.getText().toString();
                        // Both passwords are read at tap time and passed on unchecked; the
                        // presenter validates them.
                        presenter.resetPassword(context, phone, verificationCode, password1, password2);
                    }
                });
        layout.findViewById(R.id.back2login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onBackToLogin(context);
            }
        });
        layout.findViewById(R.id.speedSignUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onFastSignUp(context);
            }
        });
        layout.findViewById(R.id.phoneSignUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onPhoneSignUp(context);
            }
        });
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards each resume to the presenter.
        presenter.onResume();
    }

}
