package nl.daldeto.dinerapp.library;

import android.content.Context;

import nl.daldeto.dinerapp.R;

/**
 * Turns an error code of the web service (or of the app, like ERR1000 for an unreadable answer)
 * into the text to show. Each known code has a string resource of the same name.
 */
public class Errors {

    /**
     * Returns the string resource named like the code, e.g. "ERR101" gives R.string.ERR101. A null
     * or unknown code gives the "no server" text.
     */
    public static String getError(String code, Context context) {
        int id = 0;
        if (code != null && code.length() > 0) {
            id = context.getResources().getIdentifier(code, "string", context.getPackageName());
        }
        if (id == 0) {
            id = R.string.no_server;
        }
        return context.getResources().getString(id);
    }
}
