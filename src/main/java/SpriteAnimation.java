/*
 * Loads a packed sprite description and paints it. Cells are rectangles cut from one image, pieces
 * place lists of cells at offsets, and links are sequences of pieces. readFrom() fills every table
 * from the stream; then paintLink() picks a piece, paintPieces() walks its entries and paintCell()
 * draws each one through GameCanvas.fillRect. Nothing is drawn until the image field is assigned
 * outside this class, and imageIndex keeps the image number read from the stream.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class SpriteAnimation
{


    public SpriteAnimation()
    {
        cellCount    = 0;
        pieceCount = 0;
        linkCount     = 0;
        pieceData  = null;
        linkData      = null;
    }

    final short getCellWidth(int n) { return cellWidths[n]; }

    final short getCellHeight(int n) { return cellHeights[n]; }
    final short getLinkSize(int n) { return linkSizes[n]; }


    /**
     * Does nothing while no image is set. The cell's source origin within the image comes from
     * srcX and srcY.
     */
    final void paintCell(int cell, int x, int y, int flags) {
        if (image == null)
            return;
        GameCanvas.fillRect(x, y, cellWidths[cell], cellHeights[cell], image, srcX[cell], srcY[cell]);
    }

    /**
     * Each piece entry is four shorts: cell index in the low byte, flags, then x and y offsets
     * relative to (x, y).
     */
    final void paintPieces(int piece, int x, int y) {
        for (int j = 0; j < pieceSizes[piece]; j++) {
            short offsetX = pieceData[piece][j * 4 + 2];
            short offsetY = pieceData[piece][j * 4 + 3];
            paintCell(pieceData[piece][j * 4] & 0xff, offsetX + x, offsetY + y,
					pieceData[piece][j * 4 + 1]);
        }

    }

    // The piece index is the low byte of the entry plus bit 0 of the next entry as bit 8.
    final void paintLink(int link, int index, int x, int y) {
        // For example, entry bytes 0x2C then 0x01 select piece 44 + 256 = 300.
        paintPieces((linkData[link][index << 1] & 0xff) + ((linkData[link][(index << 1)
				+ 1] & 0x1) << 8), x, y);
    }

    // Reads the animation data and returns the offset advanced by the bytes consumed.
    final int readFrom(DataInputStream d, int offset) {
        // Layout: an image short with only its low byte kept, a cell-count byte and four unsigned
        // bytes per cell. Then a piece-count short (low byte kept), and for each piece two skipped
        // bytes, an entry-count byte and four shorts per entry. Then a link-count short (low byte
        // kept), and for each link a skipped byte, a size byte and two bytes per step. A zero
        // piece or link count leaves those arrays null.
        try {
			this.imageIndex = (short) (d.readShort() & 0xff);
            offset += 2;
            cellCount = d.readByte() & 0xff;
            offset++;
            srcX = new int[cellCount];
            srcY = new int[cellCount];
            cellWidths = new short[cellCount];
            cellHeights = new short[cellCount];
            for (int j = 0; j < cellCount; j++) {
                srcX[j] = d.readByte() & 0xff;
                srcY[j] = d.readByte() & 0xff;
                cellWidths[j] = (short) (d.readByte() & 0xff);
                cellHeights[j] = (short) (d.readByte() & 0xff);
                offset += 4;
            }

            pieceCount = d.readShort() & 0xff;
            offset += 2;
            if (pieceCount > 0) {
                pieceData = new short[pieceCount][];
                pieceSizes = new short[pieceCount];
                for (int k = 0; k < pieceCount; k++) {
                    d.readByte();
                    d.readByte();
                    offset += 2;
                    pieceSizes[k] = (short) (d.readByte() & 0xff);
                    offset++;
                    pieceData[k] = new short[pieceSizes[k] << 2];
                    for (int n = 0; n < pieceSizes[k] << 2; n++)
                        pieceData[k][n] = d.readShort();

                    // Each entry is four two-byte shorts, so a piece of 3 entries adds 24.
                    offset += (2 * pieceSizes[k]) * 4;
                }

            }
            linkCount = d.readShort() & 0xff;
            offset += 2;
            if (linkCount > 0) {
                linkData = new short[linkCount][];
                linkSizes = new short[linkCount];
                for (int clip = 0; clip < linkCount; clip++) {
                    d.readByte();
                    linkSizes[clip] = (short) (d.readByte() & 0xff);
                    offset += 2;
                    linkData[clip] = new short[linkSizes[clip] << 1];
                    for (int l = 0; l < linkSizes[clip] << 1; l++)
                        linkData[clip][l] = (short) d.readByte();
                    offset += 2 * linkSizes[clip];
                }

            }
        } catch (Exception e) {
        }
        return offset;
    }


    int[] srcX;
    int[] srcY;

    short[] cellWidths;


    short[] cellHeights;


    int cellCount;

    int pieceCount;
    int linkCount;

    short[][] pieceData;
    short[][] linkData;
    short[] pieceSizes;
    short[] linkSizes;
    short imageIndex = -1;
    Image image;
}
