/*
 * Adapts the library share dialog to carry one piece of content (title, description, image and
 * link) gathered through Builder. The private constructor copies the builder's values and
 * registers the dialog as its own item listener. onItemSelected then receives each selection and
 * forwards the stored content to ShareManager.share with the selected number, or for 7 copies the
 * link with ShareUtil.
 */
package com.jalnelix.sword.host.view.dialog;

import android.content.Context;

import com.qualator.share.ShareManager;
import com.qualator.share.util.ShareUtil;
import com.qualator.share.view.ShareDialog.ItemClickListener;
import com.qualator.share.view.ShareDialog.ShareItem;

public class ShareDialog extends com.qualator.share.view.ShareDialog implements ItemClickListener {

    String shareTitle;
    String shareLink;
    String shareImage;
    String shareDescription;
    ShareItem[] shareOptions;

    public ShareDialog(Context context, ShareItem[] options) {
        // This public constructor leaves the content fields null and does not call setListener;
        // only the Builder path sets both.
        super(context, "推荐给好友", options, null, null, 4);
    }

    private ShareDialog(Builder builder) {
        this(builder.getContext(), builder.getButtons());
        this.shareOptions = builder.buttons;
        this.shareTitle = builder.title;
        this.shareDescription = builder.description;
        this.shareImage = builder.image;
        this.shareLink = builder.link;

        setListener(this);
    }

    @Override
    public void onItemSelected(int selected) {
        if (selected == 1) {
            ShareManager.share(getContext(), shareTitle, shareDescription, shareImage, shareLink, 1);
        } else if (selected == 2) {
            // This branch passes description and title in the reverse order from the other
            // branches.
            ShareManager.share(getContext(), shareDescription, shareTitle, shareImage, shareLink, 2);
        } else if (selected == 3) {
            ShareManager.share(getContext(), shareTitle, shareDescription, shareImage, shareLink, 3);
        } else if (selected == 4) {
            ShareManager.share(getContext(), shareTitle, shareDescription, shareImage, shareLink, 4);
        } else if (selected == 7) {
            ShareUtil.copyLink(getContext(), shareLink);
        }
    }

    public static class Builder {
        /**
         * Every Builder created with a context shares this one array. It is public and mutable, so
         * changes to it affect all later dialogs that keep the default.
         */
        public static ShareItem[] DEFAULT_BUTTONS = new ShareItem[]{
                com.qualator.share.view.ShareDialog.getItem(1),
                com.qualator.share.view.ShareDialog.getItem(2),
                com.qualator.share.view.ShareDialog.getItem(3),
                com.qualator.share.view.ShareDialog.getItem(4),
                com.qualator.share.view.ShareDialog.getItem(7),
        };

        Context context;

        ShareItem[] buttons;

        String title;

        String image;

        String link;

        String description;

        public Builder(Context context) {
            this.context = context;
            this.buttons = DEFAULT_BUTTONS;
        }

        public Builder setButtons(ShareItem[] buttons) {
            this.buttons = buttons;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setImage(String image) {
            this.image = image;
            return this;
        }

        public Builder setLink(String link) {
            this.link = link;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Context getContext() {
            return context;
        }

        public ShareItem[] getButtons() {
            return buttons;
        }

        /**
         * Leaves context and buttons null, unlike the context constructor, so build passes a null
         * context and null buttons unless setButtons is called.
         */
        public Builder() {
        }

        public ShareDialog build() {
            return new ShareDialog(this);
        }


    }
}
