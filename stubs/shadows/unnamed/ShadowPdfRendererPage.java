// Robolectric shadow standing in for Android's PdfRenderer.Page: size in points and drawing come
// from Apache PDFBox through the page's ShadowPdfRenderer. Registered in robolectric.properties.
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.awt.image.BufferedImage;
import java.io.IOException;

@Implements(PdfRenderer.Page.class)
public class ShadowPdfRendererPage {
    ShadowPdfRenderer renderer;
    int index;

    @Implementation
    protected void __constructor__(PdfRenderer renderer, int index) {
        this.renderer = Shadow.extract(renderer);
        this.index = index;
    }

    PDRectangle box() {
        return renderer.document.getPage(index).getCropBox();
    }

    @Implementation
    protected int getIndex() {
        return index;
    }

    @Implementation
    protected int getWidth() {
        return (int) box().getWidth();
    }

    @Implementation
    protected int getHeight() {
        return (int) box().getHeight();
    }

    /** Draws the page scaled to the whole bitmap over its existing pixels; clip and matrix are not taken. */
    @Implementation
    protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) throws IOException {
        int width = destination.getWidth();
        int height = destination.getHeight();
        BufferedImage image = new PDFRenderer(renderer.document).renderImage(index, width / box().getWidth(), ImageType.ARGB);
        int[] pixels = new int[width * height];
        destination.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int y = 0; y < Math.min(height, image.getHeight()); y++) {
            for (int x = 0; x < Math.min(width, image.getWidth()); x++) {
                pixels[y * width + x] = over(image.getRGB(x, y), pixels[y * width + x]);
            }
        }
        destination.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /** The page's pixel drawn over the bitmap's, by its alpha. */
    static int over(int source, int destination) {
        int alpha = source >>> 24;
        int result = 0xFF000000;
        for (int shift = 0; shift < 24; shift += 8) {
            int channel = (((source >> shift) & 0xFF) * alpha + ((destination >> shift) & 0xFF) * (255 - alpha)) / 255;
            result |= channel << shift;
        }
        return result;
    }

    @Implementation
    protected void close() {
    }
}
