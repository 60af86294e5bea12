package com.vk.dto.stickers;

import com.vk.dto.common.Image;
import com.vk.dto.common.ImageSize;

/**
 * A sticker pack of the store: its title and subtitle, images, badge, and whether it is animated,
 * added, free or priced.
 */
public class StickerStockItem {
    private final String title;
    private final String subtitle;
    private final Image packImages;
    private final String packImageBackground;
    private final Badge badge;
    private final boolean animated;
    private final boolean added;
    private final boolean free;
    private final String priceText;

    /**
     * Every value is stored as given. Nothing is checked for null here, so the getters may return
     * null.
     */
    public StickerStockItem(String title, String subtitle, Image packImages, String packImageBackground,
                            Badge badge, boolean animated, boolean added, boolean free, String priceText) {
        this.title = title;
        this.subtitle = subtitle;
        this.packImages = packImages;
        this.packImageBackground = packImageBackground;
        this.badge = badge;
        this.animated = animated;
        this.added = added;
        this.free = free;
        this.priceText = priceText;
    }

    public String getTitle() {
        return title;
    }

    public String subtitle() {
        return subtitle;
    }

    /**
     * The URL of the pack image for this pixel size; null when the pack has none.
     */
    public String packImage(int size) {
        // The narrowest image at least size pixels wide, else the widest. For example, widths 64,
        // 128 and 256 with size 100 give the 128 one. When the pack has no sizes at all, this
        // yields null.
        ImageSize image = packImages.imageByWidth(size);
        return image != null ? image.url() : null;
    }

    public String packImageBackground() {
        return packImageBackground;
    }

    public Badge badge() {
        return badge;
    }

    public boolean isAnimated() {
        return animated;
    }

    public boolean isAdded() {
        return added;
    }

    public boolean isFree() {
        return free;
    }

    public String priceText() {
        return priceText;
    }

    /**
     * A short label on the pack, such as "New".
     */
    public static class Badge {
        private final String text;

        public Badge(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }
}
