/*
 * Builds a fixed 128-entry palette and wraps it in an AWT IndexColorModel. The constructor first
 * fills javaColors, where index r*25 + g*5 + b picks one of five levels per channel and the last
 * three indices are grays. It then reorders that table through hardwareMap into hardwareColors,
 * which is the table the color model is built from.
 */
package rmc.gui.advc.videotask;

import java.awt.image.IndexColorModel;

class DVCIndexColorModel implements IIndexColorModel {

    private int[] javaColors;
    int[] hardwareColors;
    /**
     * Five intensity levels; a channel digit from 0 to 4 selects one of them.
     */
    private final int[] colorMap = {  0, 70, 127, 191, 255 };

    private final byte[] hardwareMap = {
          0, 25, 50, 75,
          5, 30, 55, 80,
         10, 35, 60, 85,
         15, 40, 65, 90,
          1, 26, 51, 76,
          6, 31, 56, 81,
         11, 36, 61, 86,
         16, 41, 66, 91,
          2, 27, 52, 77,
          7, 32, 57, 82,
         12, 37, 62, 87,
         17, 42, 67, 92,
          3, 28, 53, 78,
          8, 33, 58, 83,
         13, 38, 63, 88,
         18, 43, 68, 93,
        100,101,102,103,
        105,106,107,108,
        110,111,112,113,
        115,116,117,118,
         20, 45, 70, 95,
         21, 46, 71, 96,
         22, 47, 72, 97,
         23, 48, 73, 98,
          4, 29, 54, 79,
          9, 34, 59, 84,
         14, 39, 64, 89,
         19, 44, 69, 94,
        120,121,122,123,
        104,109,114,119,
         24, 49, 74, 99,
        124,125,126,127
    };

    public DVCIndexColorModel() {
        javaColors = new int[128];
        hardwareColors = new int[128];
        int[] microsoftColors = new int[256];
        int i = 0;

        for (int r = 0;r < 125;r += 25) {
            for (int g = 0;g < 25;g += 5) {
                for (int b = 0;b < 5;b++) {
                    microsoftColors[r + g + b] =
                            colorMap[r / 25] << 24 |
                                    colorMap[g / 5] << 16 |
                                    colorMap[b] << 8;
                }
            }
        }
        microsoftColors[125] = 0x5f5f5f5f;
        microsoftColors[126] = 0x9f9f9f9f;
        microsoftColors[127] = 0xdfdfdfdf;

        for (int r = 0;r < 125;r += 25) {
            for (int g = 0;g < 25;g += 5) {
                for (int b = 0;b < 5;b++) {
                    // The first digit lands in bits 0-7, the second in bits 8-15 and the third in
                    // bits 16-23, with full alpha; index 38 (25+10+3) gives 0xff000000 | 70 |
                    // 127<<8 | 191<<16.
                    javaColors[r + g + b] = 0xff000000 |
                            colorMap[r / 25] << 0 |
                            colorMap[g / 5] << 8 |
                            colorMap[b] << 16;
                }
            }
        }
        // gray levels
        javaColors[125] = 0xff000000 | (0x5f << 16) | (0x5f << 8) | 0x5f;
        javaColors[126] = 0xff000000 | (0x9f << 16) | (0x9f << 8) | 0x9f;
        javaColors[127] = 0xff000000 | (0xdf << 16) | (0xdf << 8) | 0xdf;

        // Entry i of the table handed to the color model is javaColors[hardwareMap[i]], so
        // hardwareMap must hold 128 indices, each below 128.
        for (i = 0;i < 128;i++) {
            hardwareColors[i] = javaColors[hardwareMap[i]];
        }
    }

    public IndexColorModel getIndexColorModel() {
        // A new model is made on each call; transfer type 0 is DataBuffer.TYPE_BYTE, and a null
        // validBits marks every entry as valid.
        return new IndexColorModel(8, hardwareColors.length, hardwareColors, 0, 0, null);
    }
}
