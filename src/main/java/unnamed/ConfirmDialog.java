package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.minebex.overlay.emotions.R;

/**
 * A dialog with a title, a content text, a confirm and a cancel button. Type 3 (warning) shows an
 * orange "!" header, type 2 (success) a green check. A button only calls its listener, which closes
 * the dialog itself.
 */
public class ConfirmDialog extends Dialog {

    /** Called with the dialog when its button is clicked. */
    public interface DialogListener {
        void onClick(ConfirmDialog dialog);
    }

    public ConfirmDialog(Context context, int type) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.confirm_dialog);
        changeAlertType(type);
    }

    public ConfirmDialog setTitleText(String text) {
        ((TextView) findViewById(R.id.title_text)).setText(text);
        return this;
    }

    public ConfirmDialog setContentText(String text) {
        ((TextView) findViewById(R.id.content_text)).setText(text);
        return this;
    }

    public ConfirmDialog setConfirmText(String text) {
        ((TextView) findViewById(R.id.confirm_button)).setText(text);
        return this;
    }

    public ConfirmDialog setCancelText(String text) {
        ((TextView) findViewById(R.id.cancel_button)).setText(text);
        return this;
    }

    public ConfirmDialog setConfirmClickListener(DialogListener listener) {
        findViewById(R.id.confirm_button).setOnClickListener(v -> listener.onClick(this));
        return this;
    }

    public ConfirmDialog setCancelClickListener(DialogListener listener) {
        findViewById(R.id.cancel_button).setOnClickListener(v -> listener.onClick(this));
        return this;
    }

    /** Switches the header between type 2 (success) and type 3 (warning), also while shown. */
    public void changeAlertType(int type) {
        TextView header = (TextView) findViewById(R.id.alert_header);
        header.setText(type == 2 ? "\u2713" : "!");
        header.setBackgroundColor(type == 2 ? 0xFF4CAF50 : 0xFFFF9800);
    }
}
