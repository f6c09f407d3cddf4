/*
 * Holds the name, date and message body text views and the avatar view of one message row.
 */
package nl.daldeto.dinerapp.library;

import android.view.View;
import android.widget.TextView;

class MessageViewHolder
{
    public TextView name;
    public TextView date;
    public TextView messageBody;
    public View avatar;

}
