/*
 * Base activity for screens that need a signed-in user. It shows a login dialog, checks the
 * entered email and password, posts them to the configured login endpoint in the background, and
 * stores the returned profile. showLoginDialog builds the dialog, and attemptLogin validates the
 * input and starts UserLoginTask. onPostExecute then either saves the credentials and calls
 * loginListener, or reopens the dialog with an error. The email, password, dialog and editPassword
 * fields are shared across these steps, and mAuthTask allows only one request at a time.
 * Subclasses can set loadingIndicator and loginListener to show progress and react to success.
 */
package com.renviro.acnp2018.View;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renviro.acnp2018.Http.HttpModel;
import com.renviro.acnp2018.R;
import com.renviro.acnp2018.Util.Config;
import com.renviro.acnp2018.Util.PreferenceStore;

import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class LoginRequiredActivity extends BaseActivity {

    /**
     * Null until showLoginDialog first runs; onPostExecute uses this to tell an automatic login
     * from one made through the dialog.
     */
    protected AlertDialog dialog;
    /**
     * Holds the last entered or preset credentials; attemptLogin reads them from the fields only
     * on manual calls, and UserLoginTask posts them.
     */
    protected String email;
    protected String password;
    /**
     * Affiliation id from the last response. It is set to -1 before each parse, so a failed
     * response leaves -1.
     */
    protected int affid;
    protected EditText editPassword;
    protected Config config;
    View loadingIndicator;
    protected LoginListener loginListener;
    /**
     * Bound to the main looper so that showLoading, which is called from the background thread,
     * can change the view.
     */
    Handler mainHandler;
    View focusView = null;
    private UserLoginTask mAuthTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.config = Config.getInstance(this);
        this.mainHandler = new Handler(this.getMainLooper());
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Any other menu item falls through to the superclass.
        if (id == R.id.action_login) {
            showLoginDialog();
        }
        return super.onOptionsItemSelected(item);
    }
    public  void showLoginDialog() {
        final EditText editEmail;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginRequiredActivity.this);
        LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.login_dialog, null);

        // The dialog is not cancelable, so back or an outside tap cannot close it; only Cancel or
        // a successful login does.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setView(view);

        editEmail = (EditText) view.findViewById(R.id.email);
        // Prefills the stored value and puts the cursor at the end.
        editEmail.setText(email);
        editEmail.setSelection(editEmail.getText().length());
        editPassword = (EditText) view.findViewById(R.id.password);
        editPassword.setText(password);
        editPassword.setSelection(editPassword.getText().length());
        editPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Either the layout's custom IME action id or IME_NULL (the Enter key) submits the
                // form; returning true consumes the event.
                if (id == R.id.editloginPwd || id == EditorInfo.IME_NULL) {
                    attemptLogin(false, editEmail, editPassword);
                    return true;
                }
                return false;
            }
        });

        final CheckBox showPassword = (CheckBox) view.findViewById(R.id.show_password);
        showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // A null transformation shows the text as typed. The selection is reset so the
                // cursor stays at the end after the switch.
                TransformationMethod hidePassword = showPassword.isChecked() ? null : new PasswordTransformationMethod();
                editPassword.setTransformationMethod(hidePassword);
                editPassword.setSelection(editPassword.getText().length());
            }
        });

        alertDialogBuilder.setTitle("Login");

        // The positive button's real handler is attached after the dialog is shown,
        // so the dialog stays open while the input is validated.
        alertDialogBuilder.setPositiveButton("Login", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Cancel closes both the dialog and this activity, with the slide-out animation.
                dialog.dismiss();
                finish();
                slideLeft();
            }
        });
        // The reset link is hidden when no reset URL is configured; otherwise it opens that URL
        // with an ACTION_VIEW intent.
        if ( Config.getInstance(this).resetPasswordUrl != null) {
            view.findViewById(R.id.resetPassword).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Config.getInstance(LoginRequiredActivity.this).resetPasswordUrl));
                    startActivity(intent);
                }
            });
        }
        else {
            view.findViewById(R.id.resetPassword).setVisibility(View.GONE);
        }

        // Button listeners can only be replaced after show creates the buttons. This one runs
        // without dismissing the dialog, so invalid input leaves it open.
        dialog = alertDialogBuilder.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                hideKeyboard(editEmail);
                attemptLogin(false, editEmail, editPassword);
            }
        });
    }

    public void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public void slideLeft() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void slideRight() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public interface LoginListener {
        public void onSuccess();
    }

    public void showLoading() {
        if (loadingIndicator != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadingIndicator.setVisibility(View.VISIBLE);
                }
            });
        }
    }
    public void hideLoading() {
        if (loadingIndicator != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadingIndicator.setVisibility(View.GONE);
                }
            });
        }
    }
    public void attemptLogin(boolean auto, EditText editEmail, EditText editPassword) {
        // Ignores calls while a request is running, such as a second tap on Login.
        if (mAuthTask != null) {
            return;
        }
        // Reset errors.
        if (!auto) {
            editEmail.setError(null);
            editPassword.setError(null);
            // Only manual calls read the fields; automatic calls use email and password as they
            // are already set.
            email = editEmail.getText().toString();
            editEmail.setSelection(editEmail.getText().length());
            password = editPassword.getText().toString();
        }
        boolean cancel = false;
        // Checks run in order and only the first failure is flagged: empty email, then empty
        // password, then a password shorter than 4 characters. So "abc" fails and "abcd" passes.
        if (TextUtils.isEmpty(email)) {
            // An automatic call with an empty email or password is not stopped here, and the
            // request is sent.
            if (auto) {
                cancel = false;
            }
            else {
                editEmail.setError(getString(R.string.error));
                focusView = editEmail;
                cancel = true;
            }

        }
        else if (TextUtils.isEmpty(password)) {
            if (auto) {
                cancel = false;
            }
            else {
                editPassword.setError(getString(R.string.error));
                focusView = editPassword;
                cancel = true;
            }
        }
        else if (password.length() < 4) {
            // Unlike the empty checks, this one also cancels automatic calls, though focus is then
            // left alone.
            editPassword.setError(getString(R.string.error_invalid_password));
            focusView = editPassword;
            cancel = true;
        }

        if (cancel) {
            if (!auto) {
                focusView.requestFocus();
            }
        }
        else {
            if (!auto) {
                // The dialog is hidden rather than dismissed, so the same dialog can be shown
                // again with an error if login fails.
                dialog.hide();
            }
            mAuthTask = new UserLoginTask();
            mAuthTask.execute((Void) null);
        }
    }

    public class UserLoginTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            HttpModel httpClient = new HttpModel();
            // Four form fields: the association id and API key from Config, then the email and
            // password.
            List<BasicNameValuePair> postContent = new ArrayList<BasicNameValuePair>(4);
            postContent.add(new BasicNameValuePair("assoc_id", config.assocId));
            postContent.add(new BasicNameValuePair("api_key", config.apiKey));
            postContent.add(new BasicNameValuePair("email", email));
            postContent.add(new BasicNameValuePair("pass", password));
            // This runs on the background thread, so showLoading posts the visibility change to
            // the main thread.
            showLoading();
            String response = httpClient.getRequest(config.apiUrl + config.login, HttpModel.POST, postContent);
            Log.d("Response: ", "" + response);
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            // Cleared first so that a later attemptLogin can start a new request whatever the
            // outcome of this one.
            mAuthTask = null;
            String fname = "";
            String lname = "";
            affid = -1;

            hideLoading();


            boolean success = false;
            // success is set only if the response parses as a JSON object with fname, lname and
            // aff_id. A non-JSON body or a missing key throws, and the error is logged.
            try {
                JSONObject jsonResponse = new JSONObject(response);
                fname = jsonResponse.getString("fname");
                lname = jsonResponse.getString("lname");
                affid = jsonResponse.getInt("aff_id");
                success = true;
            }
            catch (Exception e) {
                Log.e("UserLoginTask", "Error with response: " + e.getMessage(), e);
            }

            if (success) {
                // Saves the credentials and profile to preferences, plus the login time in the
                // default locale's date-time format.
                PreferenceStore.saveEmail(LoginRequiredActivity.this, email);
                PreferenceStore.savePassword(LoginRequiredActivity.this, password);
                PreferenceStore.saveFirstName(LoginRequiredActivity.this, fname);
                PreferenceStore.saveLastName(LoginRequiredActivity.this, lname);
                PreferenceStore.saveAffId(LoginRequiredActivity.this, affid);

                DateFormat df = DateFormat.getDateTimeInstance();
                Calendar cal = Calendar.getInstance();
                PreferenceStore.saveToPrefs(LoginRequiredActivity.this, "LoginTime", df.format(cal.getTime()));

                // A null dialog means the login came from stored preferences, so a toast confirms
                // it instead.
                if( dialog != null)
                    dialog.dismiss();
                else
                    Toast.makeText(LoginRequiredActivity.this, "Auto Login from Stored Preference", Toast.LENGTH_SHORT).show();

                if (loginListener != null) {
                    loginListener.onSuccess();
                }
                // Asks for the options menu to be rebuilt now that login has succeeded.
                invalidateOptionsMenu();
            }
            else {
                // An automatic login that fails opens the login dialog.
                if (dialog == null) showLoginDialog();
                // By this point the dialog exists, either from before or just built; show
                // redisplays a dialog that attemptLogin hid.
                editPassword.setError(getString(R.string.error_incorrect_password));
                editPassword.requestFocus();
                dialog.show();
            }



        }
        @Override
        protected void onCancelled() {
            mAuthTask = null;
        }
    }

}
