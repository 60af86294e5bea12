/*
 * Defines a reply story sticker that can expose two tappable regions, an owner strip on top and a
 * reply area below it. getClickableStickers builds both rectangles in the sticker's unscaled
 * coordinates, maps them through the sticker matrix and then the inner matrix, and wraps them as
 * ClickableOwner and ClickableReply. The corner buffers live in static arrays of CornerPoints, so
 * every call overwrites the same two arrays.
 */
package com.vk.attachpicker.stickers.reply;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.vk.attachpicker.stickers.ISticker;
import com.vk.attachpicker.stickers.StickerUtils;
import com.vk.attachpicker.stickers.text.MakerOfClickableStickers;
import com.vk.core.util.Screen;
import com.vk.dto.stories.model.clickable.ClickableOwner;
import com.vk.dto.stories.model.clickable.ClickableReply;
import com.vk.dto.stories.model.clickable.ClickableSticker;

import java.util.Arrays;
import java.util.List;

public interface ReplySticker extends ISticker, MakerOfClickableStickers {

    public static final class ReplyStickerUtils {

        public static List<ClickableSticker> getClickableStickers(ReplySticker replySticker) {
            // Returns null rather than an empty list when the sticker is not clickable.
            if (!replySticker.getShouldBeClickable()) return null;

            // The owner strip runs from the top padding down to a fixed 60 dp, whatever the
            // sticker's height.
            float ownerHeight = Screen.dp(60);
            float padding = ReplyStickerDelegate.Companion.getPadding();
            float bottomPadding = ReplyStickerDelegate.Companion.getBottomPadding();
            float right = replySticker.getOriginalWidth() - padding;
            float bottom = replySticker.getOriginalHeight() - bottomPadding;

            StickerUtils.INSTANCE.fillRectPoints(CornerPoints.getTopPoints(cornerPoints), padding, padding, right, ownerHeight);
            StickerUtils.INSTANCE.fillRectPoints(CornerPoints.getBottomPoints(cornerPoints), padding, padding, right, bottom);
            // Moves the reply rectangle's top edge down to ownerHeight so the two regions meet
            // without overlapping, e.g. the owner strip spans y from padding to 60 dp and the
            // reply area from 60 dp to height minus bottomPadding.
            CornerPoints.getBottomPoints(cornerPoints)[1] = ownerHeight; // y0
            CornerPoints.getBottomPoints(cornerPoints)[3] = ownerHeight; // y1

            // Applies the sticker matrix first and the inner matrix second, so the corners end up
            // in the coordinates the inner matrix produces.
            replySticker.getStickerMatrix().mapPoints(CornerPoints.getTopPoints(cornerPoints));
            replySticker.getInnerMatrix().mapPoints(CornerPoints.getTopPoints(cornerPoints));

            replySticker.getStickerMatrix().mapPoints(CornerPoints.getBottomPoints(cornerPoints));
            replySticker.getInnerMatrix().mapPoints(CornerPoints.getBottomPoints(cornerPoints));

            List topPoints = StickerUtils.INSTANCE.pointsToList(CornerPoints.getTopPoints(cornerPoints));
            List bottomPoints = StickerUtils.INSTANCE.pointsToList(CornerPoints.getBottomPoints(cornerPoints));

            return Arrays.asList(new ClickableOwner(topPoints), new ClickableReply(bottomPoints));
        }

        public static void setBounds(ReplySticker replySticker, RectF outRect, float width, float height) {
            // Insets by the same padding on the left, top and right, and by bottomPadding at the
            // bottom.
            outRect.set(ReplyStickerDelegate.Companion.getPadding(), ReplyStickerDelegate.Companion.getPadding(), width - ReplyStickerDelegate.Companion.getPadding(), height - ReplyStickerDelegate.Companion.getBottomPadding());
        }

        public static float getInsetRatio(ReplySticker replySticker) {
            // Fixed value that ignores the sticker passed in.
            return 0.25f;
        }

        public static float getScale(ReplySticker replySticker) {
            return 1.5f;
        }

    }

    /**
     * Points at the shared CornerPoints instance; its getters ignore this receiver.
     */
    @Deprecated
    CornerPoints cornerPoints = CornerPoints.INSTANCE;

    Matrix getInnerMatrix();

    boolean getShouldBeClickable();

    void setAvatarBitmap(Bitmap bmp);

    void setLoadingVisible(boolean loadingVisible);

    /**
     * Each array holds four x,y corner pairs, eight floats in total.
     */
    final class CornerPoints {
        static CornerPoints INSTANCE = new CornerPoints();
        private static final float[] topPoints = new float[8];
        private static final float[] bottomPoints = new float[8];

        private CornerPoints() {

        }

        public static final float[] getTopPoints(CornerPoints receiver) {
            return topPoints;
        }

        public static final float[] getBottomPoints(CornerPoints receiver) {
            return bottomPoints;
        }

    }

}
