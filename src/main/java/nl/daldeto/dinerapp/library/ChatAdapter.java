/*
 * Holds the chat messages in arrival order and turns each into a row: add appends and refreshes
 * the list, and getView fills the row with the text and date and draws the bubble background.
 * getItemViewType sorts rows into own and others' messages. The list then only hands back a
 * recycled row of the same kind, and getView relies on this when it reuses the holder stored in
 * the row's tag. Each sender's avatar colour comes from memberColor, so a name keeps the same dot.
 */
package nl.daldeto.dinerapp.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nl.daldeto.dinerapp.R;

/**
 * Chat messages as bubbles: the user's own on the right, the others' on the left with the
 * sender's name and a coloured avatar dot.
 */
public class ChatAdapter extends BaseAdapter {

    /**
     * Type values must stay below the count of 2 returned by getViewTypeCount, since the list uses
     * them as indexes for its recycled rows.
     */
    private static final int TYPE_OTHER = 0;
    private static final int TYPE_OWN = 1;

    /**
     * Avatar colours; a sender always gets the same one, picked by the name's hash.
     */
    private static final String[] MEMBER_COLORS = {"#E57373", "#64B5F6", "#81C784", "#FFB74D", "#BA68C8", "#4DB6AC", "#F06292", "#A1887F"};

    private List<Chat> messages = new ArrayList<Chat>();
    private Context context;

    public ChatAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends the message and refreshes the list.
     */
    public void add(Chat message) {
        messages.add(message);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int i) {
        return messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable when messages are inserted
        // anywhere but at the end.
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return messages.get(position).isBelongsToCurrentUser() ? TYPE_OWN : TYPE_OTHER;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        Chat message = messages.get(i);
        MessageViewHolder holder;

        // A recycled row always has this message's layout because of the view types. Only others'
        // rows set holder.avatar and holder.name, so on own rows they stay null and are read only
        // in the else branch below.
        if (convertView == null) {
            LayoutInflater messageInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new MessageViewHolder();
            if (message.isBelongsToCurrentUser()) {
                convertView = messageInflater.inflate(R.layout.layout_chatitem_own, viewGroup, false);
            } else {
                convertView = messageInflater.inflate(R.layout.layout_chatitem_other, viewGroup, false);
                holder.avatar = convertView.findViewById(R.id.chat_avatar);
                holder.name = (TextView) convertView.findViewById(R.id.chat_name);
            }
            holder.messageBody = (TextView) convertView.findViewById(R.id.chat_body);
            holder.date = (TextView) convertView.findViewById(R.id.chat_date);
            convertView.setTag(holder);
        } else {
            holder = (MessageViewHolder) convertView.getTag();
        }

        holder.messageBody.setText(message.getText());
        holder.date.setText(message.getDate());

        // A new drawable per bind, so rows never share and overwrite one background.
        GradientDrawable bubble = new GradientDrawable();
        bubble.setCornerRadius(UserFunctions.dipToPixels(context, 10));
        if (message.isBelongsToCurrentUser()) {
            bubble.setColor(Color.parseColor("#DCF8C6"));
        } else {
            ChatMember member = new ChatMember(message.getName(), memberColor(message.getName()));
            holder.name.setText(member.getName());
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Color.parseColor(member.getColor()));
            UserFunctions.setBg(holder.avatar, dot);
            bubble.setColor(Color.parseColor("#FFFFFF"));
        }
        UserFunctions.setBg(holder.messageBody, bubble);

        return convertView;
    }

    /**
     * A null name falls to index 0, the first colour.
     */
    private static String memberColor(String name) {
        int hash = name == null ? 0 : name.hashCode();
        // Masking with 0x7fffffff clears the sign bit, so a negative hash still gives a valid
        // index, e.g. hash -7 becomes 2147483641, and 2147483641 % 8 = 1, picking "#64B5F6".
        return MEMBER_COLORS[(hash & 0x7fffffff) % MEMBER_COLORS.length];
    }
}
