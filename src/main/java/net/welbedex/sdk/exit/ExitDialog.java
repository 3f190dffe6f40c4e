/*
 * Shows the exit confirmation dialog and passes each user action to its presenter: the positive
 * button goes to confirm, the cancel button to cancel, and a back-press cancel to onCancel.
 */
package net.welbedex.sdk.exit;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import net.welbedex.sdk.R;

/**
 * Exit confirmation dialog. The presenter is used unchecked in every handler, so
 * ExitPresenterImpl.attach must set it through setPresenter before the dialog is touched.
 */
public class ExitDialog extends DialogFragment implements ExitContract.ExitView {

    private ExitContract.ExitPresenter presenter;

    public static ExitDialog newInstance() {
        return new ExitDialog();
    }

    @Override
    public void dismissView() {
        dismiss();
    }

    @Override
    public void setPresenter(ExitContract.ExitPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A back press reaches here as a dialog cancel, so the presenter reports it just as it
        // reports the cancel button.
        presenter.onCancel();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The window is set up before inflating, since requestWindowFeature has to be called
        // before the dialog's content is added.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the dialog do not cancel it, so only the two buttons or a back press end
        // it.
        getDialog().setCanceledOnTouchOutside(false);
        View view = inflater.inflate(R.layout.cx_dialog_fragment_exit, container);
        view.findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.confirm();
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.cancel();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the resume on to the presenter; ExitPresenterImpl's onResume does nothing.
        presenter.onResume();
    }
}
