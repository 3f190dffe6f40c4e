/*
 * Dialog fragment for the first step of password recovery. The user enters a phone number,
 * requests a code and submits it, or switches to login or sign-up. Each button passes the typed
 * values and the application context to the presenter. The presenter drives the view back through
 * the step-two, login, sign-up, backup-info, message and button callbacks. Each navigation method
 * reuses any dialog already added under its tag and attaches a new presenter built from
 * presenter.getModel(), so the same local store is carried along the flow.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import net.welbedex.sdk.R;
import net.welbedex.sdk.util.CustomToast;

public class ForgotPasswordDialog extends DialogFragment implements ForgotPasswordContract.ForgotPasswordView {

    private EditText phoneInput;
    private EditText codeInput;
    private Button sendCodeButton;
    private ForgotPasswordContract.ForgotPasswordPresenter presenter;

    /**
     * onCreateView reads these arguments to prefill the phone and code fields. A null value leaves
     * its field empty.
     */
    public static ForgotPasswordDialog newInstanceWithArgs(String phone, String code) {
        Bundle arguments = new Bundle();
        arguments.putString("PHONE", phone);
        arguments.putString("VERIFICATION_CODE", code);
        ForgotPasswordDialog dialog = new ForgotPasswordDialog();
        dialog.setArguments(arguments);
        return dialog;
    }

    public static ForgotPasswordDialog newInstance() {
        return new ForgotPasswordDialog();
    }

    @Override
    public void showSecondStep() {
        // An already-shown reset dialog keeps its own phone and code; otherwise the current field
        // values are passed to the new one. In both cases ResetPasswordPresenterImpl.attach links
        // it to this flow's store.
        ResetPasswordDialog resetPasswordDialog = (ResetPasswordDialog) getFragmentManager()
                .findFragmentByTag("ForgotPassword2_2Dialog");
        if (resetPasswordDialog == null) {
            String phone = phoneInput.getText().toString();
            String code = codeInput.getText().toString();
            resetPasswordDialog = ResetPasswordDialog.newInstance(phone, code);
            resetPasswordDialog.show(getFragmentManager(), "ForgotPassword2_2Dialog");
        }
        ResetPasswordPresenterImpl.attach(presenter.getModel(), resetPasswordDialog);
    }

    @Override
    public void setButtonText(String text) {
        sendCodeButton.setText(text);
    }

    /**
     * Returns without showing anything when the fragment is detached, because BackupInfoDialog
     * needs an activity.
     */
    @Override
    public void showBackupInfo(String account, String password) {
        if (getActivity() == null) {
            return;
        }
        BackupInfoDialog dialog = new BackupInfoDialog(getActivity(), account, password);
        dialog.show();
    }

    @Override
    public void setPresenter(ForgotPasswordContract.ForgotPasswordPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setButtonEnabled(boolean enabled) {
        sendCodeButton.setEnabled(enabled);
    }

    @Override
    public void showLoginDialog() {
        // Reuses the dialog under "LoginDialog" if one is present, and gives it a LoginPresenter
        // over the shared store.
        LoginDialog dialog = (LoginDialog) getFragmentManager().findFragmentByTag("LoginDialog");
        if (dialog == null) {
            dialog = LoginDialog.newInstance();
            dialog.show(getFragmentManager(), "LoginDialog");
        }
        LoginPresenter.create(presenter.getModel(), dialog);
    }

    @Override
    public void showToast(String message) {
        // The toast is dropped when the fragment is detached. Unlike showMessage, this uses
        // CustomToast centered on screen.
        if (getActivity() == null) {
            return;
        }
        CustomToast toast = CustomToast.makeToast(getActivity().getApplicationContext(),
                message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void showSignUpDialog() {
        // Same reuse-by-tag pattern as showLoginDialog, with a PhoneRegisterPresenter attached
        // instead.
        SignUpDialog dialog = (SignUpDialog) getFragmentManager().findFragmentByTag("SignUpDialog");
        if (dialog == null) {
            dialog = SignUpDialog.newInstance();
            dialog.show(getFragmentManager(), "SignUpDialog");
        }
        PhoneRegisterPresenter.create(presenter.getModel(), dialog);
    }

    @Override
    public void showMessage(String message) {
        if (getActivity() == null) {
            return;
        }
        // A plain system toast at the default position.
        Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Outside touches are turned off in onCreateView, so only a back press cancels. A cancel is
     * followed by a dismiss, so the presenter receives both onCancel and onDismiss.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        presenter.onCancel();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 背景透明
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
        getDialog().setCanceledOnTouchOutside(false); // 外部触摸无效

        View view = inflater.inflate(R.layout.cx_dialog_fragment_forgot_password_2_1, container);

        phoneInput = view.findViewById(R.id.phone);
        codeInput = view.findViewById(R.id.code);

        // Arguments exist only when the dialog was built through newInstanceWithArgs.
        Bundle extras = getArguments();
        if (extras != null) {
            String phone = extras.getString("PHONE");
            String code = extras.getString("VERIFICATION_CODE");
            phoneInput.setText(phone);
            codeInput.setText(code);
        }

        // The context is taken once, here, so the fragment must be attached when the view is
        // created. Every click handler below reuses it.
        final Context context = getActivity().getApplicationContext();
        sendCodeButton = view.findViewById(R.id.sendCode);

        // The phone number is read at click time, so any edits made after the view was built are
        // included.
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneInput.getText().toString();
                presenter.sendCode(context, phone);
            }
        });

        // Phone and code are read together at click time and sent for verification.
        view.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneInput.getText().toString();
                String code = codeInput.getText().toString();
                presenter.verifyCode(context, phone, code);
            }
        });

        // These three buttons pass only the context to the presenter.
        view.findViewById(R.id.back2login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.backToLogin(context);
            }
        });

        view.findViewById(R.id.speedSignUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.speedSignUp(context);
            }
        });

        view.findViewById(R.id.phoneSignUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.phoneSignUp(context);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    /**
     * Every dismissal, including close() and a cancel, is reported to the presenter after the
     * fragment's own dismiss handling.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        presenter.onDismiss();
    }

    @Override
    public void close() {
        dismiss();
    }

}
