/*
 * Displays a tip conversation as chat bubbles in three view types: images from the citizen, text
 * from the citizen, and text from any other sender. Because getItemViewType and getViewTypeCount
 * make the list view recycle rows only within a type, getView can trust a convertView to carry its
 * type's layout and holder fields. Tapping an image opens it full screen: openImageFullScreen
 * saves the decoded bitmap through Custom and starts ImageFullScreenActivity for a result, passing
 * the chat id read from TipMessagingActivity.
 */
package com.dravenor.PDPublic.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravenor.PDPublic.Helpers.Custom;
import com.dravenor.PDPublic.ImageFullScreenActivity;
import com.dravenor.PDPublic.Models.Message;
import com.dravenor.PDPublic.R;
import com.dravenor.PDPublic.TipMessagingActivity;

import java.util.ArrayList;

public class TipMessagingAdapter extends BaseAdapter {

    private static final String LOG_TAG = "TipMessagingAdapter";
    private LayoutInflater inflater;
    private ArrayList<Message> messages;
    private Context context;

    public TipMessagingAdapter(Context context, ArrayList<Message> messages) {

        this.messages = messages;
        inflater = LayoutInflater.from(context);
        this.context = context;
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
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // The sender must equal "citizen" exactly, including case. Any other sender falls to type
        // 2 whatever isImage returns, so an image from them would be bound as text.
        if (messages.get(position).getSender().equals("citizen")) {
            if (messages.get(position).isImage()) {
                return 0;
            }
            return 1;
        }
        return 2;
    }

    @Override
    public int getViewTypeCount() {
        // This must stay 3 and cover every value getItemViewType returns, 0 to 2; otherwise the
        // recycler could hand back a row with the wrong layout.
        return 3;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            if (type == 0) {
                convertView = inflater.inflate(R.layout.image_right, parent, false);
            } else if (type == 1) {
                convertView = inflater.inflate(R.layout.right, parent, false);
            } else if (type == 2) {
                convertView = inflater.inflate(R.layout.left, parent, false);
            }

            // Image rows have no messageText and text rows have no messageImage. The holder field
            // that is not looked up stays null, which is harmless because the bind step below
            // branches on the same type.
            if (type != 0) {
                holder.messageText = convertView.findViewById(R.id.messageText);
            } else {
                holder.messageImage = convertView.findViewById(R.id.messageImage);
            }

            holder.messageDated = convertView.findViewById(R.id.messageDated);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (type != 0) {
            holder.messageText.setText(messages.get(position).getMessageText());
        } else {
            holder.messageImage.setImageBitmap(Custom.convertBase64ToBitmap(messages.get(position).getMessageData()));
            // The listener is set on every bind so that it captures this position, replacing the
            // listener from the row's previous use.
            holder.messageImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openImageFullScreen(position);
                }
            });
        }
        holder.messageDated.setText(messages.get(position).getMessageDateTime());
        return convertView;
    }

    public void openImageFullScreen(int position) {
        // The bitmap is decoded from base64 again here rather than taken from the row. The context
        // must be an Activity because it is cast for startActivityForResult, and FULLSCREEN is the
        // request code that identifies the result.
        Intent i = new Intent(context, ImageFullScreenActivity.class);
        i.putExtra("image-data", Custom.saveToInternalStorage(context, Custom.convertBase64ToBitmap(messages.get(position).getMessageData())));
        i.putExtra("chat-id", TipMessagingActivity.chatID);
        ((Activity) context).startActivityForResult(i, TipMessagingActivity.FULLSCREEN);
    }

    class ViewHolder {
        TextView messageText;
        ImageView messageImage;
        TextView messageDated;
    }
}
