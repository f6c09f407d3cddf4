package nl.daldeto.dinerapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.Errors;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds an account by its e-mail address to the admin's company (the counterpart of
 * GetUnsubscribeAdmin); the admin and member lists list it when they resume.
 */
public class AdminSubscribeActivity extends Activity {

    /**
     * Built once when the class loads, from the GetSubscribeAdmin service name.
     */
    private static String SUBSCRIBE_URL = UserFunctions.getWebserviceUrl("GetSubscribeAdmin");
    /**
     * Read by the click listener; the background task gets the address as its argument instead.
     */
    EditText email;
    /**
     * Shared with the task: created in onPreExecute and dismissed in onPostExecute.
     */
    ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adminsubscribe);
        setTitle(getResources().getString(R.string.admins));
        email = (EditText) findViewById(R.id.email);
        Button send = (Button) findViewById(R.id.send);
        send.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String[] parts = email.getText().toString().trim().split("@");
                if (parts.length != 2 || parts[1].split("\\.").length < 2) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_validmail), Toast.LENGTH_LONG).show();
                    return;
                }
                // The trimmed text is passed as args[0], so doInBackground never reads the view.
                new AttemptSubscribe().execute(email.getText().toString().trim());
            }
        });
    }

    class AttemptSubscribe extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(AdminSubscribeActivity.this);
            pDialog.setMessage(getResources().getString(R.string.save_status));
            // Not cancelable, so the screen stays blocked until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            // The user's id and language are read from the local database on every attempt.
            HashMap<String, String> user = new DatabaseHandler(getApplicationContext()).getUserDetails();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("userid", user.get("id")));
            params.add(new BasicNameValuePair("email", args[0]));
            params.add(new BasicNameValuePair("lang", user.get("lang")));
            // A null result means the server gave no readable answer.
            JSONObject json = new JSONParser().makeHttpRequest(SUBSCRIBE_URL, "GET", params);
            try {
                // Null is passed on as "no server"; an answer without ErrorCode becomes "ERR1000",
                // which Errors turns into a message.
                return json == null ? null : json.getString("ErrorCode");
            } catch (JSONException e) {
                return "ERR1000";
            }
        }

        @Override
        protected void onPostExecute(String errorcode) {
            pDialog.dismiss();
            Context cont = getApplicationContext();
            // A null code shows no_server, "0" shows editsaved, and any other code shows the text
            // from Errors.getError.
            String text = errorcode == null ? getResources().getString(R.string.no_server)
                    : errorcode.equals("0") ? getResources().getString(R.string.editsaved) : Errors.getError(errorcode, cont);
            Toast toast = Toast.makeText(cont, text, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
            toast.show();
            // On an error the screen stays open, so the address can be corrected and sent again.
            if ("0".equals(errorcode))
                finish();
        }
    }
}
