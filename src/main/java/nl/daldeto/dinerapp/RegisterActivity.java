package nl.daldeto.dinerapp;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Arrays;
import java.util.Locale;

import nl.daldeto.dinerapp.library.DatabaseHandler;

/**
 * First start: registers the user (e-mail and name) on this phone and, through SettingsActivity's
 * update with the app's own code (R.string.code), at the web service, which answers with the
 * restaurant, its categories and theme; then the choice of the restaurant follows.
 */
public class RegisterActivity extends SettingsActivity {

    EditText email, name;

    @Override
    public void setupView() {
        settings = getSharedPreferences("SETTINGS", MODE_PRIVATE);
        db = new DatabaseHandler(getApplicationContext());
        setContentView(R.layout.activity_register);
        email = (EditText) findViewById(R.id.email);
        name = (EditText) findViewById(R.id.name);
        Button register = (Button) findViewById(R.id.register);
        register.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                register();
            }
        });
    }

    void register() {
        String mail = email.getText().toString().trim();
        String[] parts = mail.split("@");
        if (mail.equals("") || name.getText().toString().trim().equals("")) {
            showToast(R.string.empty_fields);
            return;
        }
        if (parts.length != 2 || parts[1].split("\\.").length < 2) {
            showToast(R.string.no_validmail);
            return;
        }
        String lang = Locale.getDefault().getLanguage();
        if (!Arrays.asList("nl", "en", "fr", "de", "es").contains(lang))
            lang = "en";
        db.resetTableUser();
        // The e-mail is the user's id and username towards the web service.
        db.addUser(mail, mail, mail, "", "", name.getText().toString().trim(), lang, "true", "false", "false",
                "", "", "", "", "", "", "", "", "", "true", "false", "false", "", "");
        getSharedPreferences("Login", MODE_PRIVATE).edit().putString("Username", mail).commit();
        // keys that later screens read with getString(key, null).equals/length
        getSharedPreferences("SETTINGS", MODE_PRIVATE).edit().putString("parcid", "")
                .putString("discountcode", "").commit();
        // the app's own code, if it has one; none (no digits stored either) opens the choice of the restaurant
        String code = getResources().getString(R.string.code);
        parcid = code.equals("") ? null : code;
        // a new registration carries no stay: the date fields (static) may still be the last user's
        datestart = dateend = null;
        new AttemptUpdate().execute();
    }

    private void showToast(int text) {
        Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(text), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
        toast.show();
    }
}
