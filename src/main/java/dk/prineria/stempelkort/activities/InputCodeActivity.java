/*
 * Collects a four-character code typed one character per field, then submits it for validation and
 * closes with a result. Text-watcher callbacks keep each field to its newest character and move
 * focus to the next field, while the editor action and the field's delete callback handle
 * submitting and stepping back. Field order comes from each field's tag, parsed as its index, so
 * tags 0 to 3 must match the list order built in onCreate. Once the code is complete and the
 * device is registered, a validation model reports back through the stamp, redeem, voucher and
 * reject callbacks, which dismiss the progress dialog and either finish or offer a retry.
 */
package dk.prineria.stempelkort.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import dk.prineria.stempelkort.R;
import dk.prineria.stempelkort.models.CodeValidationModel;
import dk.prineria.stempelkort.models.DeviceRegistrationModel;
import dk.prineria.stempelkort.utils.FontManager;
import dk.prineria.stempelkort.views.InputField;

import java.util.ArrayList;

public class InputCodeActivity extends Activity implements CodeValidationModel.CodeValidationListener, View.OnClickListener, TextWatcher, TextView.OnEditorActionListener, InputField.InputFieldListener, View.OnFocusChangeListener {

	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_LOYALTY_CARD = "loyaltyCard";
	
	private ArrayList<InputField> inputFields;
	private ProgressDialog progressDialog;
	/**
	 * Validation type read from the extras in onCreate, defaulting to the stamp type when the
	 * extra is absent.
	 */
	private int type;
	private String loyaltyCardId;
	/**
	 * Field last reported by onFocusChange; onEditorAction advances relative to this rather than
	 * to the view currently focused.
	 */
	private InputField currentFocusedTextField;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_code1);
		
		//determine redeem type from extras
		type = getIntent().getExtras().getInt(InputCodeActivity.EXTRA_TYPE, CodeValidationModel.TYPE_STAMP);
		// getExtras() must be non-null here, so callers have to start this screen with extras; the
		// card id stays null if not supplied and is passed on as is to validation.
		loyaltyCardId = getIntent().getExtras().getString(InputCodeActivity.EXTRA_LOYALTY_CARD);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.redeem_progress));
		
		TextView topbar = (TextView) findViewById(R.id.mmTopBarText);
		topbar.setTypeface(FontManager.getInstance(this).getTechno());
		topbar.setText(getString(R.string.input_title));
		
        // The list order defines the field sequence, and each field's tag must equal its index
        // here because navigation looks up neighbours by tag.
        inputFields = new ArrayList<InputField>();
        inputFields.add((InputField) findViewById(R.id.editText1));
        inputFields.add((InputField) findViewById(R.id.editText2));
        inputFields.add((InputField) findViewById(R.id.editText3));
        inputFields.add((InputField) findViewById(R.id.editText4));
        //make sure to add any OnTextChangeListeners after adding editText fields to the array list
        for(InputField inputField : inputFields) {
        	inputField.addTextChangedListener(this);
        	inputField.setOnEditorActionListener(this);
        	inputField.setInputFieldListener(this);
        	inputField.setOnFocusChangeListener(this);
        }
        inputFields.get(0).requestFocus();
        // Recorded up front because onEditorAction may run before any focus change has been
        // reported.
        currentFocusedTextField = inputFields.get(0);
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

	}

	@Override
	public void onClick(View v) {
		// Closes the screen without setting a result.
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	    // Returning to the screen puts focus back on the first field and forces the soft keyboard
	    // visible if that focus request succeeds.
	    if(inputFields.get(0).requestFocus()) {
	    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	    }
	}

	@Override
	public void afterTextChanged(Editable s) {
		
		// Runs after every edit of any field, including clears, and treats the focused view as the
		// field that changed.
		InputField currentTextField = (InputField) getCurrentFocus();
		
		if(reachedTheEndOfFields(currentTextField)) {
			//got to the end of the textfields - move cursor to end of final text field and check if we can validate the code?		    
			currentTextField.setSelection(currentTextField.getText().length());
			String code =  getValidationCode();
			// With four fields each holding one character the joined code has length 4 and is
			// submitted; a shorter code only moves the cursor.
			if(code.length() == inputFields.size()) {
				validateCode(code, type);
			}
  
		} 
		else {		
	        //move to next field		 
		    InputField nextTextField = inputFields.get(Integer.valueOf(currentTextField.getTag().toString())+1);
		    // Otherwise focus jumps to the field whose tag is one higher, e.g. from tag 1 to tag
		    // 2, with the cursor placed after any character already there.
		    if(nextTextField.requestFocus()) {
		    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		    }
		    nextTextField.setSelection(nextTextField.getText().length());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after){
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) { //if first digit is already entered and we want to change it we need to listen for changes here. This may be because user clicked an EditText in middle of code
		
		// Empty text, as after a clear, is left alone.
		if(!s.toString().equals("")) {
			
			EditText currentTextField = (EditText) getCurrentFocus();
			
			currentTextField.removeTextChangedListener(this); //remove listener before changing so we don't trigger our afterChange code
			// Keeps only the last character, so typing 7 into a field holding 3 turns "37" into
			// "7".
			currentTextField.setText(s.toString().substring(s.length()-1, s.length())); //add text change listener back again
			currentTextField.addTextChangedListener(this);
		}
	}	

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		
		// A null event comes from a soft-keyboard action; hardware keys are acted on only at
		// key-down, and key-up returns false.
		if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
		   // The search action, or any keyboard action with no event, submits or advances; other
		   // key-down actions are consumed with no effect.
		   if (actionId == EditorInfo.IME_ACTION_SEARCH || event == null) {
		
			   String validateCode = getValidationCode(); 
			   // With four fields the joined code needs at least four characters to be submitted.
			   if(validateCode.length() >= inputFields.size()) {
				   //if code is complete submit
				   
				   validateCode(validateCode, type);
				   handled = true;
			   }
			   else {
				   //if not complete move to next empty field
				   
				   if(!reachedTheEndOfFields(currentFocusedTextField)) {			   			 
					   EditText nextTextField = inputFields.get(Integer.valueOf(currentFocusedTextField.getTag().toString())+1);
					   if(nextTextField.requestFocus()) {
					    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					   }
					   nextTextField.setSelection(nextTextField.getText().length());
				   }
				   else {
					   // On the last field with the code still short, the user is asked to fill
					   // every field.
					   Toast.makeText(this, getString(R.string.fill_all_error), Toast.LENGTH_LONG).show();
				   }
				}
		   }
		   else {
			   handled=true;
		   }
		}
		
		return handled;
	}
	
	/**
	 * Joins the fields in list order; empty fields add nothing, so when each holds at most one
	 * character the length equals the number of filled fields.
	 */
	private String getValidationCode() {
		String validateCode = "";
		for(InputField inputField : inputFields) {
			validateCode+=inputField.getText().toString();
		}	
		return validateCode;
	}
	
	/**
	 * In the last field with a character, delete only clears that character; anywhere else focus
	 * is dropped and, unless on the first field, the previous field is emptied and focused, e.g.
	 * delete in tag 2 empties tag 1 and moves there.
	 */
	@Override
	public void deletePressed(InputField inputField) {
		
		//if 4th and final inputField and has a char entered
		if(Integer.valueOf(inputField.getTag().toString())==3 && inputField.length()==1) {
			
			inputField.setText("");
		}
		else { //move to prev
			
			inputField.clearFocus();
			
			if(!reachedTheBeginningOfFields(inputField)) {
				//clear last and move to it
				EditText lastTextField = inputFields.get(Integer.valueOf(inputField.getTag().toString())-1);
				lastTextField.setText("");
				lastTextField.requestFocus();
			}
		}	
	}
	
	/**
	 * True only for tag 0.
	 */
	private boolean reachedTheBeginningOfFields(InputField inputField) {
		int inputFieldTag = Integer.valueOf(inputField.getTag().toString());
		
		if(inputFieldTag-1<0) {
			return true;
		}
		return false;
	}
	
	/**
	 * True when no field follows, which with four fields means tag 3.
	 */
	private boolean reachedTheEndOfFields(InputField inputField) {
		int inputFieldTag = Integer.valueOf(inputField.getTag().toString());
		
		if(inputFieldTag+1>inputFields.size()-1) {
			return true;
		}
		return false;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Records the field on both gaining and losing focus, so the value is whichever field last
		// changed focus.
		currentFocusedTextField = (InputField) v;
	}

	/**
	 * Stamp, redeem and voucher success all dismiss the progress dialog and finish with RESULT_OK.
	 */
	@Override
	public void onStamp() {
		progressDialog.dismiss();
		this.setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onRedeem() {
		progressDialog.dismiss();
		this.setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onRedeemVoucher() {
		progressDialog.dismiss();
		this.setResult(RESULT_OK);
		finish();
	}

	/**
	 * A rejected code offers a retry that empties all four fields and refocuses the first, or a
	 * cancel that finishes with RESULT_CANCELED.
	 */
	@Override
	public void onReject() {
		progressDialog.dismiss();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.redeem_err_msg));
		builder.setPositiveButton(getString(R.string.redeem_err_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				for(InputField field : inputFields){
					field.setText("");
				}

				inputFields.get(0).requestFocus();
			}
		});
		builder.setNegativeButton(getString(R.string.redeem_err_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	private void validateCode(String code, int type) {
		
		// Validation proceeds only on a registered device; otherwise a toast is shown and the
		// screen finishes without setting a result.
		DeviceRegistrationModel deviceModel = new DeviceRegistrationModel(this);
		
		if(deviceModel.isRegistered()) {
			
			//remove any dashes etc
			code = code.replaceAll("[^a-zA-Z0-9]", "");
			
			progressDialog.show();
			
			// The outcome arrives through this activity's CodeValidationListener callbacks, each
			// of which dismisses the dialog shown just before.
			CodeValidationModel codeModel = new CodeValidationModel(deviceModel.getDeviceId());
			codeModel.validate(code, type, loyaltyCardId, this);
		}
		else {
			Toast.makeText(this, getString(R.string.redeem_err_toast), Toast.LENGTH_SHORT).show();
			finish();
		}		
	}
}
