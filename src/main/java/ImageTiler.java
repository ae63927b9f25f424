/*
 * Draws a bar of any length from one loaded image in TextRenderer.images, cut into three equal
 * parts: two edges and a middle, taken across the width or down the height. Each piece is clipped,
 * then the whole image is drawn shifted so only that part shows: each edge once at its end, the
 * middle repeated between them. The Graphics clip is left on the last piece.
 */
import javax.microedition.lcdui.Graphics;

public final class ImageTiler {
    public static void drawHorizontalTiles(Graphics graphics, int x, int y, int length, int imageIndex) {
        int imageWidth = TextRenderer.images[imageIndex].getWidth();
        int imageHeight = TextRenderer.images[imageIndex].getHeight();
        int edgeWidth = imageWidth / 3;
        int tileHeight = imageHeight;
        int middleWidth = imageWidth - edgeWidth * 2;
        graphics.setClip(x, y, edgeWidth, tileHeight);
        graphics.drawImage(TextRenderer.images[imageIndex], x, y, 0);
        graphics.setClip(x + length - edgeWidth, y, edgeWidth, tileHeight);
        // Shifting by length minus imageWidth places the image's last third under the clip that
        // ends at x + length.
        graphics.drawImage(TextRenderer.images[imageIndex], x + length - imageWidth, y, 0);

        int clipAdjust = 0;
        for (int offset = edgeWidth; offset < length - edgeWidth; offset += middleWidth) {
            // The last middle tile is narrowed to stop at the end edge: width 30 and length 45
            // give offset 30 > 25, so clipAdjust is -5 and the clip spans 30..35.
            if (offset > length - middleWidth - edgeWidth) {
                clipAdjust = length - edgeWidth - middleWidth - offset;
            }
            graphics.setClip(x + offset, y, middleWidth + clipAdjust, tileHeight);
            // Subtracting edgeWidth aligns the image's middle third with the clip.
            graphics.drawImage(TextRenderer.images[imageIndex], x + offset - edgeWidth, y, 0);
        }

    }
    public static void drawVerticalTiles(Graphics graphics, int x, int y, int length, int imageIndex) {
        int imageWidth = TextRenderer.images[imageIndex].getWidth();
        int imageHeight = TextRenderer.images[imageIndex].getHeight();
        int tileWidth = imageWidth;
        int edgeHeight = imageHeight / 3;
        int middleHeight = imageHeight - edgeHeight * 2;
        graphics.setClip(x, y, tileWidth, edgeHeight);
        graphics.drawImage(TextRenderer.images[imageIndex], x, y, 0);
        graphics.setClip(x, y + length - edgeHeight, tileWidth, edgeHeight);
        graphics.drawImage(TextRenderer.images[imageIndex], x, y + length - imageHeight, 0);

        int clipAdjust = 0;
        for (int offset = edgeHeight; offset < length - edgeHeight; offset += middleHeight) {
            if (offset > length - middleHeight - edgeHeight) {
                clipAdjust = length - edgeHeight - middleHeight - offset;
            }
            graphics.setClip(x, y + offset, tileWidth, middleHeight + clipAdjust);
            graphics.drawImage(TextRenderer.images[imageIndex], x, y + offset - edgeHeight, 0);
        }

    }

}
