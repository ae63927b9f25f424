/*
 * Renders text from a bitmap font atlas and manages the string table, a set of lazily loaded
 * images, on-screen touch buttons and key input. initFont(0) must run first to allocate the
 * per-font tables; initFont(1) then fills slot 0 from a glyph file. loadStringOffsets must run
 * before loadStrings, which decodes a one-byte-per-character resource according to the language
 * field and slices it into the strings array. Wrapping rewrites a string: a space becomes U+00A7,
 * and an overlong word gets bit 0x4000 set on one character. Every measuring, drawing and
 * line-counting method treats those two marks, plus newline, as line breaks. Pointer and key
 * events pass through button hit tests, soft-key zones and a debug key sequence before reaching
 * StateManager.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static state serves the text and image routines, while the one constructed instance, stored in
 * instance, holds pointer and key tracking.
 */
public final class TextRenderer
{

    /**
     * Per-font metric arrays are indexed by font id and hold one entry, because initFont only sets
     * up font 0. lineHeight plus lineSpacing is the vertical step between lines: 15 + 7 = 22
     * pixels.
     */
    public static byte[] lineHeight = {
        15
    };
    /**
     * Added to each glyph's own y offset when drawing.
     */
    public static byte[] glyphYOffset = {
        0
    };
    public static byte[] lineSpacing = {
        7
    };
    /**
     * Each glyph takes seven bytes in file order: atlas x, atlas y, width, height, x offset, y
     * offset, x advance. Glyph i starts at byte 7*i.
     */
    public static byte[][] glyphMetrics;
    /**
     * Maps a charToIndex slot (0..469) to a glyph index; 0xff means the character has no glyph.
     */
    public static byte[][] charIndexMaps;
    /**
     * Spaces never look up a glyph and advance by this width instead.
     */
    public static byte[] spaceWidth = {
        6
    };
    public static int currentFont;
    public static int currentImage;
    /**
     * Holds 277 cumulative character offsets into the decoded string data; string k runs from
     * entry k-1 up to entry k.
     */
    public static int stringOffsets[];

    /**
     * Selects the metrics slot and the images entry that the drawing methods use; that image must
     * already be loaded by loadImage.
     */
    public static void setFontImage(int font, int imageIndex)
    {
        currentFont = font;
        currentImage = imageIndex;
    }

    public static void setFont(int paramInt)
    {
        currentFont = paramInt;
    }

    /**
     * Case 0 allocates the per-font tables and case 1 loads font data into slot 0, so case 0 must
     * be called first or loadGlyphs fails on a null table.
     */
    public static void initFont(int font)
    {
        switch (font)
        {
            case 0:
                // One slot per table, because font 0 is the only font loaded.
                int fontCount = 1;
                glyphMetrics = new byte[fontCount][];
                charIndexMaps = new byte[fontCount][];
                return;

            case 1:
                // Loads from the resource path with ".bin" appended and makes slot 0 current.
                loadGlyphs(0, "/font_medium");
                currentFont = 0;
                break;

            default:
                break;
        }
    }

    /**
     * Folds a code point into the 470-slot table. Codes 0..382 map to themselves, 1025..1105
     * follow at 383..463 (1025 - 642 = 383), and six single code points take 464..469. Any other
     * code returns the slot of '?' (63), so it is drawn with whatever glyph that slot holds.
     */
    private static int charToIndex(int c)
    {
        if (c <= 382) // 0x017e
            return c;
        else if (c >= 1025 && c <= 1105) // 0x0401 - 0x0451
            return c - 642;
        else if (c == 8211) // 0x2013
            return 464;
        else if (c==8212) // 0x2014
            return 465;
        else if (c==8220) // 0x201c
            return 466;
        else if (c==8221) // 0x201d
            return 467;
        else if (c==8222) // 0x201e
            return 468;
        else if (c==8364) // 0x20ac
            return 469;
        else
        {
            return '?';
        }
    }

    private static void loadGlyphs(int font, String filePath)
    {
        // Every slot starts at 0xff, so characters absent from the file measure and draw as
        // missing glyphs.
        charIndexMaps[font] = new byte[470];
        for (int i=0; i<charIndexMaps[font].length; i++)
            charIndexMaps[font][i] = (byte)0xff;

        DataInputStream dis = null;
        InputStream fis = null;
        try
        {
            // If the resource is missing, glyphMetrics[font] stays null, and the measuring and
            // wrapping methods then return -1 or null.
            if((fis = new Object().getClass().getResourceAsStream(filePath+".bin")) != null)
            {
                dis = new DataInputStream(fis); // in big endian format
                // The file begins with a big-endian glyph count, followed for each glyph by a
                // 16-bit code point and seven metric bytes.
                int glyphs = dis.readUnsignedShort();
                glyphMetrics[font] = new byte[7 * glyphs];
                for(int i = 0; i < glyphs; i++)
                {
                    int charNum = dis.readUnsignedShort();
                    int charValue = charToIndex(charNum);

                    glyphMetrics[font][7 * i + 0] = (byte)dis.read(); // x
                    glyphMetrics[font][7 * i + 1] = (byte)dis.read(); // y
                    glyphMetrics[font][7 * i + 2] = (byte)dis.read(); // w
                    glyphMetrics[font][7 * i + 3] = (byte)dis.read(); // h
                    glyphMetrics[font][7 * i + 4] = (byte)dis.read(); // xoff
                    glyphMetrics[font][7 * i + 5] = (byte)dis.read(); // yoff
                    glyphMetrics[font][7 * i + 6] = (byte)dis.read(); // xadv

                    // The glyph number is stored as a byte and read back with & 0xff, so 0xff
                    // doubles as the missing marker.
                    charIndexMaps[font][charValue] = (byte)i;
                    // The same glyph is also registered under the code returned by
                    // AppRuntime.remapChar when that code differs, so both codes render the same.
                    int remappedChar = AppRuntime.remapChar(charNum);
                    if (remappedChar != charNum)
                    {
                        charValue = charToIndex(remappedChar);
                        charIndexMaps[font][charValue] = (byte)i;
                    }
                }
            }
        }
        catch(Exception e)
        {
        }
        finally
        {
            // Both streams are closed in every case; a read error is swallowed by the empty catch
            // and leaves the tables partly filled.
            AppRuntime.closeStream(dis);
            AppRuntime.closeStream(fis);
        }
    }

    public static void loadStringOffsets(String filePath)
    {
        // Allocated before the resource check, so a missing or rejected file leaves all offsets at
        // 0 and makes every later string empty.
        stringOffsets = new int[277];
        DataInputStream dis = null;
        InputStream fis = null;
        try
        {
            if((fis = new Object().getClass().getResourceAsStream(filePath)) == null)
            {
                return;
            }

            dis = new DataInputStream(fis);
            // Only a leading 16-bit zero is accepted; any other value skips the table. That header
            // plus 277 shorts is 2 + 554 = 556 bytes, the amount loadStrings skips.
            if(dis.readUnsignedShort() == 0)
            {
                for(int i = 0; i < stringOffsets.length; i++)
                    stringOffsets[i] = dis.readUnsignedShort();
            }
        }
        catch(Exception e)
        {
        }
        finally
        {
            AppRuntime.closeStream(dis);
            AppRuntime.closeStream(fis);
        }
    }

    public static void loadStrings(String filePath)
    {
        // Slot 0 is never filled; callers that pass an id treat 0 or less as no string.
        strings = new String[277];
        InputStream fis = null;

        try
        {
            if((fis = new Object().getClass().getResourceAsStream(filePath)) != null)
            {
                // Skips 556 bytes, the size of the offset header as loadStringOffsets reads it, so
                // the bytes that follow are character data.
                fis.skip(556);

                // Each byte becomes one char, so available() after the skip sizes the buffer, and
                // the byte-based offsets index chars directly.
                char[] combinedChars = new char[fis.available()];
                char c2 = '\0';
                int b;
                int i = 0;

                // language picks the byte decoding; null or any other code uses the default.
                int fontType = 2; // 2 = latin, 1 = cyrillic, 3 = central european
                if ("ru".equals(language))
                    fontType = 1;
                else if ("pl".equals(language))
                    fontType = 3;

                while((b = fis.read()) != -1)
                {
                    switch(fontType)
                    {
                        case 3: // central european
                            // Bytes up to 0xa0 pass through unchanged. Listed bytes above that map
                            // to the code points below, and unlisted ones keep their own value, so
                            // 0xe9 stays U+00E9.
                            if (b > 0xa0)
                            {
                                switch (b)
                                {
                                    case 0xa1:
                                        c2 = '\u0104';
                                        break;

                                    case 0xa2:
                                        c2 = '\u02D8';
                                        break;

                                    case 0xa3:
                                        c2 = '\u0141';
                                        break;

                                    case 0xa5:
                                        c2 = '\u013D';
                                        break;

                                    case 0xa6:
                                        c2 = '\u015A';
                                        break;

                                    case 0xa9:
                                        c2 = '\u0160';
                                        break;

                                    case 0xaa:
                                        c2 = '\u015E';
                                        break;

                                    case 0xab:
                                        c2 = '\u0164';
                                        break;

                                    case 0xac:
                                        c2 = '\u0179';
                                        break;

                                    case 0xae:
                                        c2 = '\u017D';
                                        break;

                                    case 0xaf:
                                        c2 = '\u017B';
                                        break;

                                    case 0xb1:
                                        c2 = '\u0105';
                                        break;

                                    case 0xb2:
                                        c2 = '\u02DB';
                                        break;

                                    case 0xb3:
                                        c2 = '\u0142';
                                        break;

                                    case 0xb5:
                                        c2 = '\u013E';
                                        break;

                                    case 0xb6:
                                        c2 = '\u015B';
                                        break;

                                    case 0xb7:
                                        c2 = '\u02C7';
                                        break;

                                    case 0xb9:
                                        c2 = '\u0161';
                                        break;

                                    case 0xba:
                                        c2 = '\u015F';
                                        break;

                                    case 0xbb:
                                        c2 = '\u0165';
                                        break;

                                    case 0xbc:
                                        c2 = '\u017A';
                                        break;

                                    case 0xbd:
                                        c2 = '\u02DD';
                                        break;

                                    case 0xbe:
                                        c2 = '\u017E';
                                        break;

                                    case 0xbf:
                                        c2 = '\u017C';
                                        break;

                                    case 0xc0:
                                        c2 = '\u0154';
                                        break;

                                    case 0xc3:
                                        c2 = '\u0102';
                                        break;

                                    case 0xc5:
                                        c2 = '\u0139';
                                        break;

                                    case 0xc6:
                                        c2 = '\u0106';
                                        break;

                                    case 0xc8:
                                        c2 = '\u010C';
                                        break;

                                    case 0xca:
                                        c2 = '\u0118';
                                        break;

                                    case 0xcc:
                                        c2 = '\u011A';
                                        break;

                                    case 0xcf:
                                        c2 = '\u010E';
                                        break;

                                    case 0xd0:
                                        c2 = '\u0110';
                                        break;

                                    case 0xd1:
                                        c2 = '\u0143';
                                        break;

                                    case 0xd2:
                                        c2 = '\u0147';
                                        break;

                                    case 0xd5:
                                        c2 = '\u0150';
                                        break;

                                    case 0xd8:
                                        c2 = '\u0158';
                                        break;

                                    case 0xd9:
                                        c2 = '\u016E';
                                        break;

                                    case 0xdB:
                                        c2 = '\u0170';
                                        break;

                                    case 0xde:
                                        c2 = '\u0162';
                                        break;

                                    case 0xe0:
                                        c2 = '\u0155';
                                        break;

                                    case 0xe3:
                                        c2 = '\u0103';
                                        break;

                                    case 0xe5:
                                        c2 = '\u013A';
                                        break;

                                    case 0xe6:
                                        c2 = '\u0107';
                                        break;

                                    case 0xe8:
                                        c2 = '\u010D';
                                        break;

                                    case 0xea:
                                        c2 = '\u0119';
                                        break;

                                    case 0xec:
                                        c2 = '\u011B';
                                        break;

                                    case 0xef:
                                        c2 = '\u010F';
                                        break;

                                    case 0xf0:
                                        c2 = '\u0111';
                                        break;

                                    case 0xf1:
                                        c2 = '\u0144';
                                        break;

                                    case 0xf2:
                                        c2 = '\u0148';
                                        break;

                                    case 0xf5:
                                        c2 = '\u0151';
                                        break;

                                    case 0xf8:
                                        c2 = '\u0159';
                                        break;

                                    case 0xf9:
                                        c2 = '\u016F';
                                        break;

                                    case 0xfa:
                                        c2 = '\u00FA';
                                        break;

                                    case 0xfB:
                                        c2 = '\u0171';
                                        break;

                                    case 0xfe:
                                        c2 = '\u0163';
                                        break;

                                    case 0xff:
                                        c2 = '\u02D9';
                                        break;

                                    default:
                                        c2 = (char)b;
                                        break;
                                }
                            }
                            else
                                c2 = (char)b;
                            break;

                        case 2: // latin
                            // Only the eight listed bytes change; for example, 0xA4 becomes
                            // U+20AC, which charToIndex puts in slot 469.
                            switch(b)
                            {
                                case 0xA4: // 164
                                    c2 = '\u20AC';
                                    break;

                                case 0xA6: // 166
                                    c2 = '\u0160';
                                    break;

                                case 0xA8: // 168
                                    c2 = '\u0161';
                                    break;

                                case 0xB4: // 180
                                    c2 = '\u017D';
                                    break;

                                case 0xB8: // 184
                                    c2 = '\u017E';
                                    break;

                                case 0xBC: // 188
                                    c2 = '\u0152';
                                    break;

                                case 0xBD: // 189
                                    c2 = '\u0153';
                                    break;

                                case 0xBE: // 190
                                    c2 = '\u0178';
                                    break;

                                default:
                                    c2 = (char)b;
                                    break;
                            }
                            break;

                        case 1: // cyrillic
                            switch(b)
                            {
                                // 0xFD maps to U+00A7, the code the renderers read as a line
                                // break; the generic shift would turn 0xA7 itself into 0xA7 +
                                // 0x360 = 0x407.
                                case 0xFD: // 253
                                    c2 = '\u00a7';
                                    break;

                                default:
                                    // Bytes above 0xa0 move up by 0x360: 0xC0 becomes 0x420, which
                                    // charToIndex maps to 1056 - 642 = 414.
                                    if(b > 0xa0)
                                        c2 = (char)(b + 0x360);
                                    else
                                        c2 = (char)b;
                                    break;
                            }
                            break;
                    }
                    // i counts decoded characters, which equals bytes read, matching the offsets.
                    combinedChars[i++] = c2;
                }

                // Example: offsets 0 and 12 give strings[1] characters 0..11. Two equal offsets
                // give an empty string.
                for(int idx = 1; idx < 277; idx++)
                {
                    int startOffset = stringOffsets[idx - 1];
                    int length = stringOffsets[idx] - stringOffsets[idx - 1];
                    strings[idx] = new String(combinedChars, startOffset, length);
                    // At idx 69, 138, 207 and 276, the shared AppRuntime.busy flag is cleared.
                    if (idx % 69 == 0)
                    {
                        AppRuntime.busy = false;
                    }
                }
            }
        }
        catch(Exception e)
        {
        }
        finally
        {
            AppRuntime.closeStream(fis);
        }
    }

    /**
     * Ids of 0 or less measure as 0; a positive id returns getTextWidth of that string, including
     * its -1 cases.
     */
    public static int getStringWidth(int index)
    {
        if (index <= 0)
            return 0;
        else
            return getTextWidth(strings[index]);
    }

    /**
     * Returns the width in pixels of the widest line, or -1 for a null string or an unloaded font.
     * Each glyph adds its advance, except the final character, which adds its drawn width; a
     * missing glyph adds 6. U+00A7 ends a line and adds nothing, while a character with bit 0x4000
     * ends the previous line and then counts as the first glyph of the next.
     */
    public static int getTextWidth(String s)
    {
        int curWidth = 0;
        int maxWidth = 0;
        int idx = 0;

        if (s == null)
        {
            return -1;
        }
        else if (glyphMetrics == null)
        {
            return -1;
        }
        else if (glyphMetrics[currentFont] == null)
        {
            return -1;
        }

        int font = currentFont;
        int strLen = s.length();
        byte[] chmap = charIndexMaps[font];
        byte[] abs = glyphMetrics[font];

        for (int i = 0; i < strLen; i++)
        {
            char c;
            if ((c = s.charAt(i)) == ' ')
            {
                curWidth += spaceWidth[font];
            }
            else if (c == 167)
            {
                if (curWidth > maxWidth)
                {
                    maxWidth = curWidth;
                }
                curWidth = 0;
            }
            else
            {
                if ((c & 0x4000) != 0)
                {
                    if (curWidth > maxWidth)
                    {
                        maxWidth = curWidth;
                    }
                    curWidth = 0;
                    // Clearing the flag recovers the real character before the glyph lookup.
                    c &= ~0x4000;
                }
                idx = chmap[charToIndex(c)] & 0xff;
                if (idx == 0xff)
                    curWidth += 6;
                else
                    curWidth += (i == strLen - 1) ? abs[idx * 7 + 2] : abs[idx * 7 + 6];
            }
        }
        if (curWidth > maxWidth)
        {
            maxWidth = curWidth;
        }
        if (maxWidth == 0)
            maxWidth = curWidth;
        return maxWidth;
    }

    /**
     * Ids of 0 or less give an empty string instead of null.
     */
    public static String getWrappedString(int textId, int wrapWidth)
    {
        if (textId <= 0)
            return "";
        else
            return wrapText(strings[textId], wrapWidth);
    }

    public static String wrapText(String paramString, int wrapWidth)
    {
        return wrapTextFrom(paramString, wrapWidth, 0);
    }

    /**
     * Returns a copy with break marks inserted, taking curWidth as the pixels already used on the
     * first line. At position 0 and at each space, newline, break mark or flagged character, it
     * measures the following word by glyph advances. If the current width plus that word plus one
     * space passes the limit, a space there becomes U+00A7. Any exception returns the input
     * unchanged.
     */
    private static String wrapTextFrom(String paramString, int wrapWidth, int curWidth)
    {
        if (paramString == null)
            return null;
        else if (glyphMetrics == null)
            return null;
        else if (glyphMetrics[currentFont] == null)
            return null;
        else if (wrapWidth < 10)
        {
            // Limits under 10 pixels skip wrapping entirely.
            return paramString;
        }

        // allow one extra pixel per line
        wrapWidth++;

        try
        {
            int paramLength = paramString.length();
            int idx = 0;

            int font = currentFont;
            char[] chars = paramString.toCharArray();
            byte[] chmap = charIndexMaps[font];
            byte[] abs = glyphMetrics[font];

            // walk the characters and mark the places where lines wrap
            for (int i = 0; i < paramLength; i++)
            {
                if (chars[i] == '\r')
                    continue;

                if ((chars[i] == ' ')
                    || (i == 0)
                    || (chars[i] == '\n')
                    || (chars[i] == 167)
                    || ((chars[i] & 0x4000) != 0))
                {

                    int j = i+1;
                    int nextWordWidth = 0;
                    if (j < paramLength)
                    {
                        // Stops at the next separator, or once the width passes wrapWidth, so a
                        // very long word is measured only to just past the limit.
                        while((chars[j] != ' ')
                            && (chars[j] != '\n')
                            && (chars[j] != 167)
                            && (nextWordWidth <= wrapWidth))
                        {
                            if (chars[j] != '\r')
                            {
                                idx = chmap[charToIndex(chars[j])] & 0xff;
                                nextWordWidth += (idx == 0xff) ? 6 : abs[idx * 7 + 6];
                            }
                            j++;
                            if (j >= paramLength)
                                break;
                        }
                    }

                    // Example with wrapWidth 90 (91 after the increment), curWidth 50, a 40-pixel
                    // word and a 6-pixel space: 50 + 40 + 6 = 96 > 91, so the space becomes a
                    // break and the reset below sets curWidth to 0.
                    if (curWidth + nextWordWidth + spaceWidth[font] > wrapWidth)
                    {
                        // The scan stopped one character after the total passed the limit, so
                        // chars[j - 2] is at or after chars[i]; its flag makes the renderers start
                        // a new line at that character.
                        if (nextWordWidth > wrapWidth)
                        {
                            // mark super-long word
                            chars[j - 2] |= 0x4000;
                        }
                        // A trailing space is left as is, so a break mark created here never ends
                        // the string.
                        if ((chars[i] == ' ') && (i != paramLength-1))
                        {
                            chars[i] = '\u00A7'; // wrap
                        }
                    }
                    else if (chars[i] == ' ')
                    {
                        // A space that fits adds only its width here, because the block below
                        // skips spaces.
                        curWidth += spaceWidth[font];
                    }
                }
                if ((chars[i] != '\n')
                    && (chars[i] != '\u00A7')
                    && (chars[i] != ' ')
                    && ((chars[i] & 0x4000) == 0))
                {
                    idx = chmap[charToIndex(chars[i])] & 0xff;
                    curWidth += (idx == 0xff) ? 6 : abs[idx * 7 + 6];
                }
                // Any line break, including one just created above, starts the next line at width
                // 0.
                if ((chars[i] == '\n')
                    || (chars[i] == '\u00A7')
                    || ((chars[i] & 0x4000) != 0))
                {
                    curWidth = 0;
                }
            }
            return new String(chars);
        }
        catch (Exception e)
        {
            return paramString;
        }
    }

    /**
     * Draws each line centered on x, stepping down by lineHeight + lineSpacing, and returns the
     * number of lines drawn, or 1 for a null string. Break marks and newlines are dropped, a
     * flagged character is appended unflagged to the end of the line it closes, and the last
     * character always closes a line. Example: a 60-pixel line at x 120 starts at 120 - 30 = 90.
     */
    public static int drawCenteredLines(Graphics g, String paramString, int x, int y)
    {
        if (paramString == null)
            return 1;
        int lineCount = 0;
        int strLen = paramString.length();
        String tmpStr = "";
        int lineY = y;

        for (int i = 0; i < strLen; i++)
        {
            char c;
            if ((((c = paramString.charAt(i)) == '\u00A7') || ((c & 0x4000) != 0) || (c == '\n') || (i == strLen - 1)))
            {
                // end of line reached, or line wrap mark reached

                if (i == strLen-1)
                    tmpStr += c;

                if ((c & 0x4000) != 0)
                    tmpStr += (char)(paramString.charAt(i) & ~0x4000);

                lineCount++;
                drawString(g, tmpStr, (x - (getTextWidth(tmpStr) / 2)), lineY);
                lineY += (lineHeight[currentFont] + lineSpacing[currentFont]);
                tmpStr = "";
            }
            else // collect the characters of the current line
                tmpStr += c;
        }
        return lineCount;
    }

    /**
     * Decoded texts by id: 277 slots, filled by loadStrings from index 1.
     */
    public static String[] strings;

    public static int drawStringById(Graphics g, int stringId, int x, int y)
    {
        if (stringId <= 0)
            return 0;
        else
            return drawString(g, strings[stringId], x, y);
    }

    /**
     * A clipW of 0 turns off the extra clipRect step.
     */
    public static int drawString(Graphics g, String s, int x, int y)
    {
        return drawStringClipped(g, s, x, y, 0, 0, 0, 0);
    }

    /**
     * Draws glyphs from images[currentImage] with the string's top-left corner at (x, y) and
     * returns the number of lines started, counting lines cut off early. Glyph tables and that
     * image must already be loaded. The clip set for the last glyph stays on g afterwards, so
     * callers must reset it before drawing anything else.
     */
    public static int drawStringClipped(Graphics g, String s, int x, int y, int clipX, int clipY, int clipW, int clipH)
    {
        if (s == null)
            return 0;

        int lineCount = 1;
        int curX = x;
        int curY = y;
        int fontId = currentFont;
        int strLen = s.length();
        byte[] abs = glyphMetrics[fontId];
        byte[] chmap = charIndexMaps[fontId];
        Image img = images[currentImage];
        int idx;

        for (int i = 0; i < strLen; i++)
        {
            char c;
            if ((c = s.charAt(i)) == '\r')
                continue;

            if (c == ' ')
            {
                curX += spaceWidth[fontId];
            }
            else
            {
                // A break code moves to the start of the next row. A flagged character then falls
                // through and is drawn as that row's first glyph; other break codes draw nothing.
                if ((c == '\u00A7') || (c == '\n') || ((c & 0x4000) != 0))
                {
                    curX = x;
                    curY += lineHeight[fontId] + lineSpacing[fontId];
                    lineCount++;
                    // A row below AppRuntime.height ends the loop, but lineCount already includes
                    // the row that crossed it.
                    if (curY > AppRuntime.height)
                    {
                        break;
                    }
                    if ((c & 0x4000) == 0)
                    {
                        continue;
                    }
                    c &= ~0x4000;
                }
                // Glyphs on rows entirely above the top are neither drawn nor advanced, since the
                // next break resets curX anyway.
                if (curY >= -lineHeight[fontId])
                {
                    idx = chmap[charToIndex(c)] & 0xff;
                    idx *= 7;
                    // The multiply by 7 happens first, so the missing marker is compared as
                    // 0xff*7.
                    if (idx == 0xff*7)
                    {
                        // missing glyph: draw a magenta box
                        g.setClip(curX, curY, 5, 10);
                        g.setColor(0xFF00FF);
                        g.fillRect(curX, curY, 5, 10);
                        curX += 6;
                    }
                    else
                    {
                        int atlasX = abs[idx + 0] & 0xff;
                        int atlasY = abs[idx + 1] & 0xff;
                        int width = abs[idx + 2];
                        int height = abs[idx + 3];
                        int xOffset = abs[idx + 4];
                        int yOffset = abs[idx + 5] + glyphYOffset[fontId];
                        int xAdvance = abs[idx + 6];
                        // The clip limits output to the glyph's cell, and the whole atlas is drawn
                        // shifted so the glyph's atlas corner lands there. For atlas (20, 30),
                        // xOffset 1 and curX 100, the image is drawn at x 81, so atlas column 20
                        // appears at 101.
                        g.setClip(curX + xOffset, curY + yOffset, width, height);
                        // A nonzero clipW intersects the glyph cell with the caller's region,
                        // cutting glyphs that fall outside it.
                        if (clipW != 0)
                            g.clipRect(clipX, clipY, clipW, clipH);
                        // Anchor 0 places the image by its top-left corner.
                        g.drawImage(img, (curX - atlasX) + xOffset, (curY - atlasY) + yOffset, 0);
                        curX += xAdvance;
                    }
                }
            }
        }
        return lineCount;
    }

    /**
     * Counts lines as 1 plus each break: U+00A7, a flagged character, a \r, or a \n not directly
     * after \r, so \r\n counts once. For example, "a\r\nb" gives 2. A null string gives 1.
     */
    public static int countLines(String paramString)
    {
        int lineCount = 1;

        if (paramString == null)
            return lineCount;

        int strLen = paramString.length();
        for (int i = 0; i < strLen; i++)
        {
            char curChar = paramString.charAt(i);
            char prevChar = (i > 0) ? paramString.charAt(i-1) : '\0';
            char nextChar = (i < strLen - 1) ? paramString.charAt(i+1) : '\0';

            if (
                (curChar == '\u00A7')
                || ((curChar & 0x4000) != 0)
                || ((curChar == '\n') && (prevChar != '\r'))
                || (curChar == '\r')
                )
            {
                lineCount++;
            }
        }

        return lineCount;
    }

    /**
     * Allocates the images array on first use, sized to imagePaths, and loads entry i only once. A
     * failed load, including any Throwable, leaves that entry null.
     */
    public static void loadImage(int i)
    {
        int imgcount = imagePaths.length;
        if (images == null)
        {
            images = new Image[imgcount];
        }
        String imagePath = imagePaths[i];
        try
        {
            if (images[i] == null)
            {
                images[i] = Image.createImage(imagePath);
            }
        }
        catch (Throwable e)
        {
            images[i] = null;
        }
    }

    /**
     * An image's position in this array is its index for loadImage and setFontImage.
     */
    public static final String[] imagePaths = new String[] {
        "/aa.png",
        "/ab.png",
        "/ac.png",
        "/ad.png",
        "/ae.png",
        "/af.png",
        "/ag.png",
        "/ah.png",
        "/ai.png",
        "/aj.png",
        "/ak.png",
        "/al.png",
        "/am.png",
        "/an.png",
        "/ao.png",
        "/ap.png",
        "/aq.png",
        "/ar.png",
        "/as.png",
        "/at.png",
        "/au.png",
        "/av.png",
        "/ay.png",
        "/az.png",
        "/ba.png",
        "/bb.png",
        "/bc.png",
        "/bd.png",
        "/be.png",
        "/bf.png",
        "/bg.png",
        "/bh.png",
        "/cm.png",
        "/cn.png",
        "/co.png",
        "/cp.png",
        "/cq.png",
        "/de.png",
        "/dg.png",
        "/cr.png",
        "/cs.png",
        "/ct.png",
        "/cu.png",
        "/cv.png",
        "/df.png",
        "/dh.png"
    };
    public static Image[] images;

    /**
     * Six ints per button: x, y, width, height, action code, and pressed state (1 after a press on
     * it, 0 after a reset). buttonCount bounds the entries searched.
     */
    public static int[] buttons;
    public static int buttonCount;
    /**
     * Set by the constructor to the latest instance.
     */
    public static TextRenderer instance;
    /**
     * Pointer and press positions read by the hit tests and isTap. No method here assigns them, so
     * the caller must set them before the pointer handlers run.
     */
    public int cursorX;
    public int cursorY;
    public int pressX;
    public int pressY;
    public static Random random = new Random();
    public static String language;
    public static int logoImage = 9999;
    public static int landscapeLogoImage = 9999;

    /**
     * Returns the first button whose rectangle contains the point, with right and bottom edges
     * excluded, or -1.
     */
    private static int findButton(int x, int y)
    {
        // find the button containing the given point
        for (int i = 0; i < buttonCount; i++)
        {
            int sx = buttons[i*6+0];
            int sy = buttons[i*6+1];
            int sw = buttons[i*6+2];
            int sh = buttons[i*6+3];
            if (((x >= sx) && (y >= sy) && (x < sx + sw) && (y < sy + sh)))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Clears every pressed flag and redraws.
     */
    private void resetButtons()
    {
        for (int i = 0; i < buttonCount; i++)
        {
            buttons[i*6+5] = 0;
        }
        refresh();
    }

    /**
     * A press on a button only marks it pressed and redraws; StateManager sees the press only when
     * no button is hit. dragged is cleared so the new gesture can count as a tap.
     */
    public final void onPointerPressed()
    {
        dragged = false;

        int byx = findButton(cursorX, cursorY);
        if (byx != -1)
        {
            buttons[byx*6+5] = 1;
            refresh();
            return;
        }
        StateManager.dispatchPointerPressed();
    }

    /**
     * A release over a pressed button maps its action to a key code and stops. Otherwise all
     * buttons are reset, a tap in a soft-key zone sends key 7 (left) or 6 (right), and anything
     * else reaches StateManager as a release.
     */
    public final void onPointerReleased()
    {
        // check for button actions
        int byx = findButton(cursorX, cursorY);
        if (byx != -1)
        {
            // Releasing over a button that was not pressed, such as after pressing elsewhere,
            // falls through to the tap handling.
            int state = buttons[byx*6+5];
            if (state == 1)
            {
                int action = buttons[byx*6+4];

                // Action codes outside 0..7 dispatch nothing but still reset the buttons.
                switch (action)
                {
                    case 0:
                        StateManager.dispatchKey(3);
                        break;

                    case 1:
                        StateManager.dispatchKey(1);
                        break;

                    case 2:
                        StateManager.dispatchKey(4);
                        break;

                    case 3:
                        StateManager.dispatchKey(13);
                        break;

                    case 4:
                        StateManager.dispatchKey(19);
                        break;

                    case 5:
                        StateManager.dispatchKey(2);
                        break;

                    case 6:
                        StateManager.dispatchKey(17);
                        break;

                    case 7:
                        StateManager.dispatchKey(11);
                        break;

                }
                resetButtons();
                return;
            }
        }
        resetButtons();

        // check for taps in the soft key zones
        if (isTap())
        {
            if (isInLeftZone())
            {
                StateManager.dispatchKey(7);
                return;
            }
            else if (isInRightZone())
            {
                StateManager.dispatchKey(6);
                return;
            }
        }

        StateManager.dispatchPointerReleased();
    }

    public boolean dragged = false;
    /**
     * Forwards the drag first, then latches dragged once the pointer leaves the 13-pixel tap box;
     * only the next press clears it.
     */
    public final void onPointerDragged(int x, int y)
    {
        StateManager.dispatchPointerDragged(x, y);
        if (!isTap())
            dragged = true;
    }

    /**
     * Portrait: the left third of the width, within softBarHeight + 20 pixels of the bottom. With
     * width 240, height 320 and softBarHeight 20, that is x 0..79, y 280..319. Landscape: the
     * right third over the same bottom band.
     */
    private boolean isInLeftZone()
    {
        int leftBoundary, upperBoundary;
        int lowerBoundary;
        int rightBoundary;

        if (StateManager.isLandscape())
        {
            leftBoundary = AppRuntime.width * 2 / 3;
            upperBoundary = AppRuntime.height - StateManager.softBarHeight - 20;
            rightBoundary = AppRuntime.width;
            lowerBoundary = AppRuntime.height;
            if ((cursorX >= leftBoundary) && (cursorY >= upperBoundary) && (cursorX < rightBoundary) && (cursorY < lowerBoundary))
            {
                return true;
            }
        }
        else
        {
            leftBoundary = 0;
            upperBoundary = AppRuntime.height - StateManager.softBarHeight - 20;
            rightBoundary = AppRuntime.width * 1 / 3;
            lowerBoundary = AppRuntime.height;
            if ((cursorX >= leftBoundary) && (cursorY >= upperBoundary) && (cursorX < rightBoundary) && (cursorY < lowerBoundary))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Portrait: the right third over the bottom band. Landscape: the right third within
     * softBarHeight + 20 pixels of the top, so with softBarHeight 20 it covers y 0..39.
     */
    private boolean isInRightZone()
    {
        int leftBoundary, upperBoundary;
        int lowerBoundary;
        int rightBoundary;
        if (StateManager.isLandscape())
        {
            leftBoundary = AppRuntime.width * 2 / 3;
            upperBoundary = StateManager.softBarHeight + 20;
            rightBoundary = AppRuntime.width;
            lowerBoundary = 0;
            if ((cursorX >= leftBoundary) && (cursorY >= lowerBoundary) && (cursorX < rightBoundary) && (cursorY < upperBoundary))
            {
                return true;
            }
        }
        else
        {
            leftBoundary = AppRuntime.width * 2 / 3;
            upperBoundary = AppRuntime.height - StateManager.softBarHeight - 20;
            rightBoundary = AppRuntime.width;
            lowerBoundary = AppRuntime.height;
            if ((cursorX >= leftBoundary) && (cursorY >= upperBoundary) && (cursorX < rightBoundary) && (cursorY < lowerBoundary))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * True unless a drag was latched or the pointer moved more than 13 pixels on either axis from
     * the press point. Press (100, 100) with cursor (110, 90) is a tap; cursor (115, 100) is not.
     */
    public final boolean isTap()
    {
        if (dragged)
            return false;
        if (cursorY - pressY > 13)
            return false;
        else if (cursorY - pressY < -13)
            return false;
        else if (cursorX - pressX > 13)
            return false;
        else if (cursorX - pressX < -13)
            return false;
        else
            return true;
    }

    /**
     * Records itself in instance, then has StateManager load assets, switch to the loading screen
     * and resize, in that order.
     */
    public TextRenderer(AppRuntime c)
    {
        instance = this;
        StateManager.loadAssets();
        StateManager.changeState(LoadingScreen.screenId);
        resetEngine();
    }

    public static void resetEngine()
    {
        StateManager.resize();
    }

    public static void pause() throws IOException
    {
        StateManager.pause();
    }

    public static void paint(Graphics g)
    {
        StateManager.render(g);
    }

    /**
     * Position reached so far in konamiCode.
     */
    private int konamiIndex = 0;
    // key sequence that toggles the cheat flag
    private int[] konamiCode = {10, 18, 10, 19, 10};
    private boolean cheatEnabled=false;
    /**
     * Tracks the key sequence and toggles cheatEnabled when it completes; a wrong key resets the
     * position to 0 even if it equals the first entry. While key 10 is held or cheatEnabled is
     * set, keys 11 to 15 run debug actions, clear cheatEnabled and are not passed on; every other
     * key goes to StateManager. Exceptions are printed, not thrown.
     */
    public final void onKeyPressed(int k) throws IOException
    {
        try
        {
            if (k == konamiCode[konamiIndex])
            {
                konamiIndex++;
            }
            else
            {
                konamiIndex = 0;
            }
            if (konamiIndex == konamiCode.length)
            {
                konamiIndex = 0;
                cheatEnabled = !cheatEnabled;
            }

            // Key 11 toggles debug mode and redraws, 12 logs memory, 14 toggles logging, and 13
            // and 15 only clear the flag.
            if ((AppRuntime.keyDown[10] || cheatEnabled) && (k == 11))
            {
                // toggle debug mode
                AppRuntime.debugMode = !AppRuntime.debugMode;
                refresh();
                cheatEnabled = false;
                return;
            }
            else if ((AppRuntime.keyDown[10] || cheatEnabled) && (k == 12))
            {
                Runtime runtime = Runtime.getRuntime();
                logMessage("free: " + runtime.freeMemory() + ", total: " + runtime.totalMemory());

                cheatEnabled = false;
                return;
            }
            else if ((AppRuntime.keyDown[10] || cheatEnabled) && (k == 13))
            {
                cheatEnabled = false;
                return;
            }
            else if ((AppRuntime.keyDown[10] || cheatEnabled) && (k == 14))
            {
                AppRuntime.loggingStopped = !AppRuntime.loggingStopped;
                logMessage("stopLogging = " + AppRuntime.loggingStopped);
                cheatEnabled = false;
                return;
            }
            else if ((AppRuntime.keyDown[10] || cheatEnabled) && (k == 15))
            {
                cheatEnabled = false;
                return;
            }

            StateManager.dispatchKey(k);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * In debug mode only, pans the shared offsets by 15 pixels, with two key codes per direction;
     * for example, 14 or 3 adds 15 to offsetX.
     */
    public static void scroll(int k) throws IOException
    {
        if (AppRuntime.debugMode)
        {
            if (k == 14 || k == 3)
            {
                AppRuntime.offsetX += 15;
            }
            else if (k == 16 || k == 4)
            {
                AppRuntime.offsetX -= 15;
            }
            else if (k == 12 || k == 1)
            {
                AppRuntime.offsetY += 15;
            }
            else if (k == 18 || k == 2)
            {
                AppRuntime.offsetY -= 15;
            }
        }

    }

    /**
     * Redraws through StateManager.showCurrent; called after button and debug changes.
     */
    public static void refresh()
    {
        StateManager.showCurrent();
    }

    public final void update() throws IOException
    {
        refresh();
    }

    public static void showText(String text)
    {
        StateManager.resetFrame(text);
    }

    private static void logMessage(String text)
    {
        AppRuntime.log(text);
    }
}
