package dk.prineria.stempelkort.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * A code entry field that hands the delete key to its listener, which decides what to clear and
 * where the focus goes.
 */
public class InputField extends EditText {

	public interface InputFieldListener {
		void deletePressed(InputField inputField);
	}

	private InputFieldListener listener;

	public InputField(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInputFieldListener(InputFieldListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the key skips the field's own delete. With no listener the text is deleted as
		// usual.
		if (keyCode == KeyEvent.KEYCODE_DEL && listener != null) {
			listener.deletePressed(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
