/*
 * Shows the phone sign-up form as a dialog and acts as the view of SignUpContract. It forwards the
 * send-code, register, back-to-login and fast sign-up taps to its presenter, and it carries out
 * the presenter's requests: update the send-code button, show toasts or backup info, close, or
 * open login. The presenter must be set before the view is created, since every click handler and
 * lifecycle hook calls it. Going back to login reuses a LoginDialog already added under its tag if
 * there is one, and binds a new LoginPresenter to it with the presenter's account store.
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

public class SignUpDialog extends DialogFragment implements SignUpContract.View {

    private SignUpContract.Presenter presenter;

    /**
     * Kept as a field so the presenter can enable, disable and relabel the send-code button after
     * the view is built.
     */
    private Button sendCodeButton;

    public SignUpDialog() {
    }

    public static SignUpDialog newInstance() {
        return new SignUpDialog();
    }

    @Override
    public void setPresenter(SignUpContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void close() {
        dismiss();
    }

    @Override
    public void setButtonEnabled(boolean enabled) {
        // Valid only after onCreateView has assigned sendCodeButton.
        sendCodeButton.setEnabled(enabled);
    }

    @Override
    public void setButtonText(String text) {
        sendCodeButton.setText(text);
    }

    @Override
    public void showToast(String message) {
        // Once the fragment is detached, getActivity is null and the toast is dropped.
        if (getActivity() == null) {
            return;
        }
        Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showCenteredToast(String message) {
        if (getActivity() == null) {
            return;
        }
        // Unlike showToast, this uses CustomToast placed at the center of the screen.
        CustomToast toast = CustomToast.makeToast(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void showBackupInfo(String userName, String password) {
        if (getActivity() == null) {
            return;
        }
        BackupInfoDialog dialog = new BackupInfoDialog(getActivity(), userName, password);
        dialog.show();
    }

    @Override
    public void showLogin() {
        // Reuses an existing login dialog with this tag, or shows a new one. Either way a
        // LoginPresenter with the shared account store is bound to it, which also sets its
        // presenter.
        LoginDialog dialog = (LoginDialog) getFragmentManager().findFragmentByTag("LoginDialog");
        if (dialog == null) {
            dialog = LoginDialog.newInstance();
            dialog.show(getFragmentManager(), "LoginDialog");
        }
        LoginPresenter.create(presenter.getAccountStore(), dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs only when the user cancels; close() dismisses without this call.
        super.onCancel(dialog);
        presenter.onCancel();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 去掉对话框默认带的标题
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 点击对话框外部区域不会关闭对话框
        getDialog().setCanceledOnTouchOutside(false);
        // Touching outside is disabled above, so leaving the dialog takes the back key or a
        // button.
        View view = inflater.inflate(R.layout.cx_dialog_fragment_sign_up, container);
        // 找到需要的控件
        final EditText usernameEdit = view.findViewById(R.id.username);
        final EditText passwordEdit = view.findViewById(R.id.password);
        // One application context is captured for all click handlers, so they do not hold the
        // activity.
        final Context context = getActivity().getApplicationContext();

        sendCodeButton = view.findViewById(R.id.sendCode);
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = usernameEdit.getText().toString();
                presenter.sendCode(context, username);
            }
        });
        view.findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = usernameEdit.getText().toString();
                // The second field is passed as the authCode argument, so it carries the
                // verification code, not a password.
                String password = passwordEdit.getText().toString();
                presenter.register(context, username, password);
            }
        });

        // 返回登录
        view.findViewById(R.id.back2login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.backToLogin(context);
            }
        });

        // 快速注册
        view.findViewById(R.id.speedSignUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onSpeedSignUp(context);
            }
        });
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal, both from close() and after a user cancel, so onDismissed
        // follows onCancel in the cancel case.
        super.onDismiss(dialog);
        presenter.onDismissed();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

}
