/*
 * Builds the result from the picker only on the confirm button, and only when a listener is set;
 * both buttons then end the dialog through cancel().
 */
package tv.veltenix.androidapp.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Locale;

import library.mlibrary.util.inject.Inject;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.BaseDialog;

/**
 * Picks a day (today at first) and reports it as "yyyy-MM-dd".
 */
public class DateDialog extends BaseDialog {

    @Inject(R.id.dp_date)
    private DatePicker dp_date;
    @Inject(R.id.tv_cancel)
    private TextView tv_cancel;
    @Inject(R.id.tv_confirm)
    private TextView tv_confirm;

    private Listener listener;

    public DateDialog(Context context) {
        super(context);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_date);
    }

    @Override
    protected void initViews() {
        initWindow(1.0f, 0f);
        setGravity(Gravity.BOTTOM);
        setAnimate(R.style.animatedialog);
    }

    @Override
    protected void onSetListener() {
        tv_cancel.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_confirm && listener != null) {
            // DatePicker months count from 0, so one is added; for example, month index 0 and day
            // 9 give "01-09", and %04d pads the year to four digits. Locale.US keeps the digits
            // ASCII whatever the device language.
            listener.onConfirm(String.format(Locale.US, "%04d-%02d-%02d",
                    dp_date.getYear(), dp_date.getMonth() + 1, dp_date.getDayOfMonth()));
        }
        // cancel() runs after confirm too, so any cancel listener on this dialog fires on both
        // buttons.
        cancel();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public static class Listener {
        public void onConfirm(String date) {}
    }
}
