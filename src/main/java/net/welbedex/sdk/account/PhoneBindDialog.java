/*
 * Dialog fragment for the phone-binding step. It has phone and code fields, a send-code button
 * whose label and enabled state the presenter controls, and a bind button. Clicks pass the
 * application context and the current field text to the presenter. Results come back as a plain
 * message, a centered toast, a close, or the confirm dialog. Dismissing the dialog tells the
 * presenter to cancel its countdown.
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

/**
 * 绑定手机(2)
 */
public class PhoneBindDialog extends DialogFragment implements PhoneBindContract.PhoneBindView {

    private Button sendCodeButton;
    private PhoneBindContract.PhoneBindPresenter presenter;

    public static PhoneBindDialog newInstance() {
        return new PhoneBindDialog();
    }

    @Override
    public void showConfirmDialog(String account, String password) {
        // Reuses the dialog under "BindPhone3_3Dialog" if one is present. Either way, a new
        // ConfirmBindController carrying the account and password is attached to it.
        ConfirmBindDialog dialog = (ConfirmBindDialog) getFragmentManager()
                .findFragmentByTag("BindPhone3_3Dialog");
        if (dialog == null) {
            dialog = ConfirmBindDialog.newInstance();
            dialog.show(getFragmentManager(), "BindPhone3_3Dialog");
        }
        ConfirmBindController.start(account, password, dialog);
    }

    @Override
    public void setPresenter(PhoneBindContract.PhoneBindPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 背景透明
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
        getDialog().setCanceledOnTouchOutside(false); // 外部触摸无效

        View view = inflater.inflate(R.layout.cx_dialog_fragment_bind_phone_3_2, container);

        // The fields are final locals captured by the click listeners. Only the send button is
        // kept as a field, because setButtonText and setButtonEnabled update it later.
        final EditText phoneEdit = view.findViewById(R.id.phone);
        final EditText codeEdit = view.findViewById(R.id.code);
        sendCodeButton = view.findViewById(R.id.sendCode);

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context is fetched at click time, so getActivity() must be non-null when the
                // button is tapped.
                Context context = getActivity().getApplicationContext();
                String phone = phoneEdit.getText().toString();
                presenter.sendCode(context, phone);
            }
        });

        view.findViewById(R.id.bindPhone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getActivity().getApplicationContext();
                String phone = phoneEdit.getText().toString();
                String code = codeEdit.getText().toString();
                presenter.bindPhone(context, phone, code);
            }
        });

        return view;
    }

    /**
     * Runs on every dismiss, including close(), so the countdown cannot keep updating the button
     * after the dialog is gone.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        presenter.cancelCountdown();
    }

    /**
     * Messages are skipped when the fragment is detached. This can happen when a server reply
     * arrives after the dialog has closed.
     */
    @Override
    public void showMessage(String message) {
        if (getActivity() == null) {
            return;
        }
        Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToast(String message) {
        if (getActivity() == null) {
            return;
        }
        CustomToast toast = CustomToast.makeToast(getActivity().getApplicationContext(),
                message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * The presenter's countdown calls this every second with labels such as "42s", and calls it
     * with "重发" when the countdown finishes.
     */
    @Override
    public void setButtonText(String text) {
        sendCodeButton.setText(text);
    }

    @Override
    public void setButtonEnabled(boolean enabled) {
        sendCodeButton.setEnabled(enabled);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void close() {
        dismiss();
    }

}
