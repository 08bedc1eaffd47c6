/*
 * Stand-in for ChatKit's com.stfalcon.chatkit.messages.MessageHolders in the form the app calls
 * it (the library is not served): holder class, layout and payload per incoming/outcoming text,
 * image, voice and video message, the view type of a message, and the binding every holder
 * shares (text, image, time, sender name, page arrows). Views are found by the app's ids.
 */
package com.stfalcon.chatkit.messages;

import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.nidwalden.R;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.IUser;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class MessageHolders {

    static final int TEXT = 1, IMAGE = 2, VOICE = 3, VIDEO = 4;

    private static int screenSize;
    private static String noName = "";
    /** user id -> "customname@@nickname", as ChatDB.fillOutUsersCustomNames writes it */
    private static final HashMap<String, String> userNamesMap = new HashMap<>();

    private final HashMap<Integer, Config> configs = new HashMap<>();

    public interface ContentChecker<MESSAGE extends IMessage> {
        boolean hasContentFor(MESSAGE message, byte type);
    }

    private static final class Config {
        final Class<? extends BaseMessageViewHolder> holder;
        final int layout;
        final Object payload;

        Config(Class<? extends BaseMessageViewHolder> holder, int layout, Object payload) {
            this.holder = holder;
            this.layout = layout;
            this.payload = payload;
        }
    }

    public static void setScreenSize(int size) {
        screenSize = size;
    }

    public static void setNoName(String name) {
        noName = name;
    }

    public static HashMap<String, String> getUserNamesMap() {
        return userNamesMap;
    }

    /** Custom name, else nickname, else the message's user name, else the "no name" text. */
    static String nameOf(IUser user) {
        String names = userNamesMap.get(user.getId());
        if (names != null) {
            int at = names.indexOf("@@");
            String custom = names.substring(0, at);
            String nick = names.substring(at + 2);
            if (!custom.trim().isEmpty() && !custom.equals("null")) return custom;
            if (!nick.trim().isEmpty() && !nick.equals("null")) return nick;
        }
        String name = user.getName();
        return name != null && !name.trim().isEmpty() ? name : noName;
    }

    private MessageHolders set(int type, Class<? extends BaseMessageViewHolder> holder, int layout, Object payload) {
        configs.put(type, new Config(holder, layout, payload));
        return this;
    }

    public MessageHolders setIncomingTextConfig(Class<? extends BaseMessageViewHolder> holder, int layout, Object payload) {
        return set(TEXT, holder, layout, payload);
    }

    public MessageHolders setOutcomingTextConfig(Class<? extends BaseMessageViewHolder> holder, int layout) {
        return set(-TEXT, holder, layout, null);
    }

    public MessageHolders setIncomingImageConfig(Class<? extends BaseMessageViewHolder> holder, int layout, Object payload) {
        return set(IMAGE, holder, layout, payload);
    }

    public MessageHolders setOutcomingImageConfig(Class<? extends BaseMessageViewHolder> holder, int layout) {
        return set(-IMAGE, holder, layout, null);
    }

    public MessageHolders setIncomingVoiceConfig(Class<? extends BaseMessageViewHolder> holder, int layout, Object payload) {
        return set(VOICE, holder, layout, payload);
    }

    public MessageHolders setOutcomingVoiceConfig(Class<? extends BaseMessageViewHolder> holder, int layout) {
        return set(-VOICE, holder, layout, null);
    }

    public MessageHolders setIncomingVideoConfig(Class<? extends BaseMessageViewHolder> holder, int layout, Object payload) {
        return set(VIDEO, holder, layout, payload);
    }

    public MessageHolders setOutcomingVideoConfig(Class<? extends BaseMessageViewHolder> holder, int layout) {
        return set(-VIDEO, holder, layout, null);
    }

    /** Positive for incoming, negative for the sender's own messages. */
    int getViewType(IMessage message, String senderId) {
        int type = TEXT;
        if (message instanceof MessageContentType.Image && ((MessageContentType.Image) message).getImageUrl() != null) {
            type = IMAGE;
        } else if (message instanceof MessageContentType.Voice && ((MessageContentType.Voice) message).getVoiceUrl() != null) {
            type = VOICE;
        } else if (message instanceof MessageContentType.Video && ((MessageContentType.Video) message).getVideoUrl() != null) {
            type = VIDEO;
        }
        return message.getUser().getId().equals(senderId) ? -type : type;
    }

    BaseMessageViewHolder getHolder(ViewGroup parent, int viewType, ImageLoader imageLoader) {
        Config config = configs.get(viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(config.layout, parent, false);
        try {
            BaseMessageViewHolder holder;
            try {
                Constructor<? extends BaseMessageViewHolder> c = config.holder.getDeclaredConstructor(View.class, Object.class);
                c.setAccessible(true);
                holder = c.newInstance(view, config.payload);
            } catch (NoSuchMethodException e) {
                Constructor<? extends BaseMessageViewHolder> c = config.holder.getDeclaredConstructor(View.class);
                c.setAccessible(true);
                holder = c.newInstance(view);
            }
            holder.imageLoader = imageLoader;
            return holder;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create holder " + config.holder, e);
        }
    }

    public abstract static class BaseMessageViewHolder<MESSAGE extends IMessage> extends RecyclerView.ViewHolder {

        protected Object payload;
        protected ImageLoader imageLoader;

        public BaseMessageViewHolder(View itemView) {
            super(itemView);
        }

        public BaseMessageViewHolder(View itemView, Object payload) {
            super(itemView);
            this.payload = payload;
        }

        public void onBind(MESSAGE message) {
            TextView text = itemView.findViewById(R.id.messageText);
            if (text != null) text.setText(message.getText());
            ImageView image = itemView.findViewById(R.id.image);
            if (image != null && imageLoader != null && message instanceof MessageContentType.Image) {
                imageLoader.loadImage(image, ((MessageContentType.Image) message).getImageUrl(), payload);
            }
            TextView time = itemView.findViewById(R.id.messageTime);
            if (time != null && message.getCreatedAt() != null) {
                time.setText(DateFormat.getTimeFormat(itemView.getContext()).format(message.getCreatedAt()));
            }
            TextView name = itemView.findViewById(R.id.messageUserName);
            if (name != null) name.setText(nameOf(message.getUser()));
        }

        /** Shows the arrows that open the older (up) or newer (down) page of messages. */
        void showPageArrows(boolean up, boolean down) {
            View arrowUp = itemView.findViewById(R.id.arrowUpLL);
            if (arrowUp != null) arrowUp.setVisibility(up ? View.VISIBLE : View.GONE);
            View arrowDown = itemView.findViewById(R.id.arrowDownLL);
            if (arrowDown != null) arrowDown.setVisibility(down ? View.VISIBLE : View.GONE);
        }
    }
}
