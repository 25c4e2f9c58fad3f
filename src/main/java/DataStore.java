/*
 * Saves settings, high-score tables and a career in three MIDP record stores, each as a
 * fixed-layout record 1. It also draws block-letter text, fills full-circle sine and cosine tables
 * from quarter tables, and loads images by index into the GameCanvas passed in. Each sync method
 * takes a mode: 1 writes the canvas or GameTables values out, and any other value reads them back.
 * An empty store always takes the write branch, so a later read finds record 1. Ints go through
 * packInts and unpackInts, which share a little-endian layout and return the position after the
 * last int so callers can chain fields. All storage and image exceptions are caught and dropped.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Game data lives in the GameCanvas argument or in static GameTables arrays; this class keeps only
 * the two byte buffers and the stores it last opened.
 */
public class DataStore
{
    /**
     * Sized to the 500-byte career record; that layout ends at byte 82, so the rest goes out as
     * whatever the array holds. A read replaces this field with the array getRecord returns.
     */
    public byte[] ptableBuffer = new byte[500];
    /**
     * Sized to the 2500-byte high-score record, whose packed layout fills bytes 0 to 2303. A read
     * replaces it with the array getRecord returns, which has the stored record's length.
     */
    public byte[] hstableBuffer = new byte[2500];
    /**
     * Used in turn by hasSavedCareer, syncHighScores and syncCareer, each opening its own store
     * into it, so it has no meaning between calls.
     */
    public RecordStore recordStore = null;
    public RecordStore langRecordStore = null;

    /**
     * Record 1 of "lang" holds four bytes: language, soundOn, lapsIndex and laps.
     * Mode 1, or an empty store, saves the current values. Otherwise the saved values are loaded.
     * Errors are ignored.
     */
    public void syncSettings(GameCanvas parent, int mode)
    {
        // Only the write branch fills this array; the read branch uses the array getRecord
        // returns.
        byte settings[] = new byte[4];
        try
        {
            // Passing true creates the store when absent, so a first run finds zero records and
            // seeds record 1 with the canvas's current values.
            langRecordStore = RecordStore.openRecordStore("lang", true);
            if(langRecordStore.getNumRecords() == 0 || mode == 1)
            {
                settings[0] = parent.language;
                // Each value is cast to one byte, so only values from -128 to 127 round-trip;
                // larger ones keep just their low eight bits.
                settings[1] = (byte)parent.soundOn;
                settings[2] = (byte)parent.lapsIndex;
                settings[3] = (byte)parent.laps;
                // In a fresh store addRecord gets record ID 1, which the later setRecord(1, ...)
                // and getRecord(1) depend on.
                if(langRecordStore.getNumRecords() == 0)
                    langRecordStore.addRecord(settings, 0, 4);
                else
                    langRecordStore.setRecord(1, settings, 0, 4);
            } else
            {
                byte record[] = langRecordStore.getRecord(1);
                parent.language = record[0];
                // Stored bytes load back sign-extended, so a byte written from 200 reads as -56.
                parent.soundOn = record[1];
                parent.lapsIndex = record[2];
                parent.laps = record[3];
            }
            langRecordStore.closeRecordStore();
        }
        catch(Exception exception) { }
    }

    /**
     * Returns true when "ptable" holds any record, meaning syncCareer has written at least once.
     * Opening with create set to true makes an empty store on the first call, and a storage
     * exception is reported as false, the same as no save.
     */
    public boolean hasSavedCareer(GameCanvas gamecanvas)
    {
        try
        {
            recordStore = RecordStore.openRecordStore("ptable", true);
            if(recordStore.getNumRecords() == 0)
            {
                recordStore.closeRecordStore();
                return false;
            }
            recordStore.closeRecordStore();
            return true;
        }
        catch(Exception exception)
        {
            return false;
        }
    }

    /**
     * Record 1 of "hstable" holds 72 names of 12 chars from highScoreNames at bytes 0 to 863, 72
     * from bestTimeNames at 864 to 1727, then highScores as little-endian ints at 1728 to 2015 and
     * bestTimes at 2016 to 2303. Mode 1 or an empty store writes; otherwise the record is read
     * back.
     */
    public void syncHighScores(GameCanvas gamecanvas, int mode)
    {
        int pos;
        pos = 0;
        // Reused for every name on read; String.valueOf copies its chars, so the next name can
        // overwrite the array.
        char nameChars[] = new char[12];
        try
        {
            recordStore = RecordStore.openRecordStore("hstable", true);
            if(recordStore.getNumRecords() == 0 || mode == 1)
            {
                if(recordStore.getNumRecords() == 0)
                {
                    // Names are seeded only on a first run. i & 7 cycles through the first eight
                    // default names, so entries 0, 8, 16 and so on all get defaultNames[0]. Scores
                    // and times are saved as GameTables already holds them.
                    for(int i = 0; i < 72; i++)
                    {
                        GameTables.highScoreNames[i] = GameTables.defaultNames[i & 7];
                        GameTables.bestTimeNames[i] = GameTables.defaultNames[i & 7];
                    }

                }
                for(int j = 0; j < 72; j++)
                {
                    // Each name needs at least 12 characters: a shorter one throws
                    // ArrayIndexOutOfBoundsException, the catch drops it, and nothing is stored.
                    char chars[] = GameTables.highScoreNames[j].toCharArray();
                    for(int k = 0; k < 12; k++)
                    {
                        // Only the low byte of each char is kept and the read branch sign-extends
                        // it back, so only character codes 0 to 127 round-trip unchanged.
                        hstableBuffer[pos] = (byte)chars[k];
                        pos++;
                    }

                }

                for(int j = 0; j < 72; j++)
                {
                    char chars[] = GameTables.bestTimeNames[j].toCharArray();
                    for(int k = 0; k < 12; k++)
                    {
                        hstableBuffer[pos] = (byte)chars[k];
                        pos++;
                    }

                }

                // After 144 names of 12 bytes pos is 1728; packInts returns 1728 + 72 * 4 = 2016,
                // where bestTimes start.
                int offset = packInts(hstableBuffer, pos, 0, GameTables.highScores, 72);
                packInts(hstableBuffer, offset, 0, GameTables.bestTimes, 72);
                if(recordStore.getNumRecords() == 0)
                    recordStore.addRecord(hstableBuffer, 0, 2500);
                else
                    recordStore.setRecord(1, hstableBuffer, 0, 2500);
            } else
            {
                // A record shorter than 2304 bytes makes a later index throw, leaving the tables
                // filled only up to that point.
                hstableBuffer = recordStore.getRecord(1);
                for(int j = 0; j < 72; j++)
                {
                    for(int k = 0; k < 12; k++)
                    {
                        nameChars[k] = (char)hstableBuffer[pos];
                        pos++;
                    }

                    GameTables.highScoreNames[j] = String.valueOf(nameChars);
                }

                for(int j = 0; j < 72; j++)
                {
                    for(int k = 0; k < 12; k++)
                    {
                        nameChars[k] = (char)hstableBuffer[pos];
                        pos++;
                    }

                    GameTables.bestTimeNames[j] = String.valueOf(nameChars);
                }

                // Same offsets as the write branch: highScores from 1728, bestTimes from 2016.
                int offset = unpackInts(hstableBuffer, pos, 0, GameTables.highScores, 72);
                unpackInts(hstableBuffer, offset, 0, GameTables.bestTimes, 72);
            }
            recordStore.closeRecordStore();
        }
        catch(Exception exception) { }
    }

    /**
     * Record 1 of "ptable" holds the saved career at fixed byte offsets. The write branch and the
     * read branch compute the same offsets and must change together.
     */
    public void syncCareer(GameCanvas gamecanvas, int mode)
    {
        int pos = 0;
        try
        {
            recordStore = RecordStore.openRecordStore("ptable", true);
            if(recordStore.getNumRecords() == 0 || mode == 1)
            {
                // After this loop pos is 12. playerName occupies bytes 0 to 11 and teamName
                // bytes 12 to 23. Both arrays need at least 12 entries.
                for(int i = 0; i < 12; i++)
                {
                    ptableBuffer[pos] = (byte)gamecanvas.playerName[i];
                    ptableBuffer[pos + 12] = (byte)gamecanvas.teamName[i];
                    pos++;
                }

                // With pos at 12, bikeIndex lands at byte 36 and nationality at byte 37. Bytes 24
                // to 35 are left as they were.
                ptableBuffer[pos + 24] = (byte)gamecanvas.bikeIndex;
                ptableBuffer[pos + 25] = (byte)gamecanvas.nationality;
                // With pos 12 and offset 26 the eight scores fill bytes 38 to 69. The returned
                // value is 12 + 32 = 44, without the 26, so offset + 27 below is byte 71 and byte
                // 70 keeps what it had.
                int offset = packInts(ptableBuffer, pos, 26, gamecanvas.scores, 8);
                // roundNo goes to byte 71 here and again to byte 82 below; the read branch loads
                // both, and byte 82 is the one kept.
                ptableBuffer[offset + 27] = (byte)gamecanvas.roundNo;
                ptableBuffer[offset + 28] = (byte)gamecanvas.pauseCount;
                ptableBuffer[offset + 29] = (byte)gamecanvas.finalPlace;
                ptableBuffer[offset + 30] = (byte)gamecanvas.gameMode;
                ptableBuffer[offset + 31] = (byte)gamecanvas.session;
                // offset runs 44 to 47, placing the credit values at bytes 76 to 79; afterwards it
                // is 48, so lastBonus lands at 80, bonus at 81 and roundNo at 82.
                for(int i = 0; i < 4; i++)
                {
                    ptableBuffer[offset + 32] = (byte)gamecanvas.creditValues[i];
                    offset++;
                }

                ptableBuffer[offset + 32] = (byte)gamecanvas.lastBonus;
                ptableBuffer[offset + 33] = (byte)gamecanvas.bonus;
                ptableBuffer[offset + 34] = (byte)gamecanvas.roundNo;
                if(recordStore.getNumRecords() == 0)
                    recordStore.addRecord(ptableBuffer, 0, 500);
                else
                    recordStore.setRecord(1, ptableBuffer, 0, 500);
            } else
            {
                // The buffer now holds the stored record, so a later write from this instance
                // sends those bytes back in the unused areas.
                ptableBuffer = recordStore.getRecord(1);
                for(int i = 0; i < 12; i++)
                {
                    // Chars come from sign-extended bytes, so only codes 0 to 127 return
                    // unchanged.
                    gamecanvas.playerName[i] = (char)ptableBuffer[pos];
                    gamecanvas.teamName[i] = (char)ptableBuffer[pos + 12];
                    pos++;
                }

                // This and the single-byte fields below sign-extend too: a stored 200 reads back
                // as -56.
                gamecanvas.bikeIndex = ptableBuffer[pos + 24];
                gamecanvas.nationality = ptableBuffer[pos + 25];
                int offset = unpackInts(ptableBuffer, pos, 26, gamecanvas.scores, 8);
                gamecanvas.roundNo = ptableBuffer[offset + 27];
                gamecanvas.pauseCount = ptableBuffer[offset + 28];
                gamecanvas.finalPlace = ptableBuffer[offset + 29];
                gamecanvas.gameMode = ptableBuffer[offset + 30];
                gamecanvas.session = ptableBuffer[offset + 31];
                for(int i = 0; i < 4; i++)
                {
                    // rideStats is loaded with the same stored credit values.
                    gamecanvas.creditValues[i] = ptableBuffer[offset + 32];
                    gamecanvas.rideStats[i] = ptableBuffer[offset + 32];
                    offset++;
                }

                gamecanvas.lastBonus = ptableBuffer[offset + 32];
                gamecanvas.bonus = ptableBuffer[offset + 33];
                gamecanvas.roundNo = ptableBuffer[offset + 34];
                // trackIndex is derived as roundNo - 1, so a stored roundNo of 0 gives -1.
                gamecanvas.trackIndex = gamecanvas.roundNo - 1;
            }
            recordStore.closeRecordStore();
        }
        catch(Exception exception) { }
    }

    // Writes count ints little-endian starting at pos + offset; returns the advanced pos
    private int packInts(byte buffer[], int pos, int offset, int values[], int count)
    {
        for(int i = 0; i < count; i++)
        {
            // Low byte first: 1000 is 0x3E8, stored as 0xE8, 0x03, 0x00, 0x00. The & 0xff masks
            // keep eight bits each, so a negative value stores its two's-complement bytes.
            buffer[pos + offset] = (byte)(values[i] & 0xff);
            buffer[pos + offset + 1] = (byte)(values[i] >> 8 & 0xff);
            buffer[pos + offset + 2] = (byte)(values[i] >> 16 & 0xff);
            buffer[pos + offset + 3] = (byte)(values[i] >> 24 & 0xff);
            pos += 4;
        }

        // The returned pos leaves out offset, so a caller placing fields after the ints must add
        // the same offset again.
        return pos;
    }

    // Reads count little-endian ints starting at pos + offset; returns the advanced pos
    private int unpackInts(byte buffer[], int pos, int offset, int values[], int count)
    {
        for(int i = 0; i < count; i++)
        {
            // Java bytes are signed, so each byte is lifted into 0 to 255 by adding 256 when
            // negative: a stored 0xE8 reads as -24 and becomes 232.
            values[i] = buffer[pos + offset];
            if(values[i] < 0)
                values[i] = 256 + values[i];
            int b1 = buffer[pos + offset + 1];
            if(b1 < 0)
                b1 = 256 + b1;
            values[i] += b1 << 8;
            int b2 = buffer[pos + offset + 2];
            if(b2 < 0)
                b2 = 256 + b2;
            values[i] += b2 << 16;
            int b3 = buffer[pos + offset + 3];
            if(b3 < 0)
                b3 = 256 + b3;
            // The top byte shifted by 24 wraps into the sign bit, so negative ints round-trip:
            // four 0xFF bytes sum to 0xFFFFFFFF, which is -1.
            values[i] += b3 << 24;
            pos += 4;
        }

        return pos;
    }

    /**
     * Draws s in upper case as blocky glyphs of filled rectangles, centred on xOffset + x0 with
     * its top at y0. Positions and sizes are fixed point with 8 fractional bits, 256 units to a
     * pixel, shifted down only at each fillRect. A glyph is a grid of five columns and five rows,
     * each cellSize across, and bits of an int mask pick which bars and blocks are filled.
     */
    public void drawBitmapText(GameCanvas parent, Graphics g, String s, int size, int x0, int xOffset, int y0, int color)
    {
        int unit = 50;
        // For size 2, strokeWidth and cellSize are 6 * 50 = 300 units, drawn as 1 pixel; barHeight
        // is 1380 units (5 pixels) and charAdvance 1680 units, about 6.6 pixels.
        int strokeWidth = (size + 4) * unit;
        int cellSize = (size + 4) * unit;
        int barHeight = (size + 4) * 230;
        int charAdvance = (size + 4) * 280;
        g.setColor(color);
        String text = s.toUpperCase();
        // + binds tighter than <<, so this is (xOffset + x0) << 8. Subtracting half the total
        // advance centres the text: "AB" at size 2 and x 100 gives 25600 - 1680 + 600 = 24520
        // units, pixel 95.
        int startX = (xOffset + x0 << 8) - (text.length() * charAdvance >> 1) + strokeWidth + strokeWidth;
        int startY = y0 << 8;
        int originX = startX;
        int originY = startY;
        // segment bit masks for the letters 'A'..'Z' (fixed point, 8 fractional bits)
        int glyphMasks[] = {
            177, 689, 545, 561, 673, 161, 1697, 145, 12, 528,
            32769, 513, 53, 65553, 561, 2209, 817, 8329, 5792, 36,
            529, 529, 533, 145, 144, 393888, 128
        };
        for(int ci = 0; ci < text.length(); ci++)
        {
            int mask;
            // '.' has its own mask. Any other character below 'A', or past the 27 entries of
            // glyphMasks (a track name in Chinese), is skipped and draws nothing, but its cell
            // still advances.
            if(text.charAt(ci) == '.')
            {
                mask = 0x80000;
            } else
            {
                if(text.charAt(ci) - 65 < 0 || text.charAt(ci) - 65 >= glyphMasks.length)
                    continue;
                mask = glyphMasks[text.charAt(ci) - 65];
            }
            // Each glyph's left edge comes from its index alone, so skipped characters still leave
            // their gap and the others stay in place.
            int x = originX + ci * charAdvance;
            int y = originY;
            // Bits 0 to 4 draw full-height bars in columns 0 to 4, with x stepping one cellSize
            // per column. Bits 0x20000, 0x1000, 0x400, 0x40000 and 0x800 draw shorter bars in
            // column 0 or 4, either from the top or from row 2 down.
            if((mask & 1) == 1)
                g.fillRect(x >> 8, y >> 8, strokeWidth >> 8, barHeight >> 8);
            if((mask & 0x20000) == 131072)
                g.fillRect(x >> 8, y + cellSize + cellSize >> 8, strokeWidth >> 8, cellSize + cellSize + cellSize >> 8);
            if((mask & 0x1000) == 4096)
                g.fillRect(x >> 8, y >> 8, strokeWidth >> 8, cellSize + cellSize + cellSize - (cellSize >> 2) >> 8);
            x += cellSize;
            if((mask & 2) == 2)
                g.fillRect(x >> 8, y >> 8, strokeWidth >> 8, barHeight >> 8);
            // The '.' bit fills a block two strokes wide and two cells tall starting at row 3 of
            // column 1.
            if((mask & 0x80000) == 524288)
                g.fillRect(x >> 8, y + cellSize + cellSize + cellSize >> 8, strokeWidth + strokeWidth >> 8, cellSize + cellSize >> 8);
            x += cellSize;
            if((mask & 4) == 4)
                g.fillRect(x >> 8, y >> 8, strokeWidth >> 8, barHeight >> 8);
            x += cellSize;
            if((mask & 8) == 8)
                g.fillRect(x >> 8, y >> 8, strokeWidth >> 8, barHeight >> 8);
            // 0x2000 drives two rectangles: this two-stroke bar in columns 3 and 4 from row 2
            // down, and a four-stroke top row further below.
            if((mask & 0x2000) == 8192)
                g.fillRect(x >> 8, y + cellSize + cellSize >> 8, strokeWidth + strokeWidth >> 8, cellSize + cellSize + cellSize - (cellSize >> 2) >> 8);
            x += cellSize;
            if((mask & 0x10) == 16)
                g.fillRect(x >> 8, y >> 8, strokeWidth >> 8, barHeight >> 8);
            if((mask & 0x400) == 1024)
                g.fillRect(x >> 8, y + cellSize + cellSize >> 8, strokeWidth >> 8, cellSize + cellSize + cellSize >> 8);
            if((mask & 0x40000) == 262144)
                g.fillRect(x >> 8, y >> 8, strokeWidth >> 8, cellSize + cellSize + cellSize - (cellSize >> 2) >> 8);
            if((mask & 0x800) == 2048)
                g.fillRect(x >> 8, y >> 8, strokeWidth >> 8, cellSize + cellSize + cellSize - (cellSize >> 2) >> 8);
            // 0x8000 splits column 4 into an upper and a lower bar with a gap around row 2, and
            // below adds a four-stroke bar across row 2.
            if((mask & 0x8000) == 32768)
            {
                g.fillRect(x >> 8, y >> 8, strokeWidth >> 8, cellSize + cellSize - (cellSize >> 2) >> 8);
                g.fillRect(x >> 8, y + cellSize + cellSize + cellSize >> 8, strokeWidth >> 8, cellSize + cellSize - (cellSize >> 2) >> 8);
            }
            x += cellSize;
            // Rows restart at the glyph's left edge; bits 5 to 9 fill rows 0 to 4 across all five
            // strokes, one cell tall each.
            int rowX = originX + ci * charAdvance;
            if((mask & 0x20) == 32)
                g.fillRect(rowX >> 8, y >> 8, strokeWidth * 5 >> 8, cellSize >> 8);
            if((mask & 0x2000) == 8192)
                g.fillRect(rowX >> 8, y >> 8, strokeWidth * 4 >> 8, cellSize >> 8);
            int rowY = y + cellSize;
            if((mask & 0x40) == 64)
                g.fillRect(rowX >> 8, rowY >> 8, strokeWidth * 5 >> 8, cellSize >> 8);
            // 0x10000 fills one-stroke blocks that move one stroke right per row through rows 1 to
            // 3, forming a diagonal.
            if((mask & 0x10000) == 65536)
                g.fillRect(rowX + strokeWidth >> 8, rowY >> 8, strokeWidth * 1 >> 8, cellSize >> 8);
            rowY += cellSize;
            if((mask & 0x80) == 128)
                g.fillRect(rowX >> 8, rowY >> 8, strokeWidth * 5 >> 8, cellSize >> 8);
            if((mask & 0x10000) == 65536)
                g.fillRect(rowX + strokeWidth + strokeWidth >> 8, rowY >> 8, strokeWidth * 1 >> 8, cellSize >> 8);
            if((mask & 0x8000) == 32768)
                g.fillRect(rowX >> 8, rowY >> 8, strokeWidth * 4 >> 8, cellSize >> 8);
            rowY += cellSize;
            if((mask & 0x100) == 256)
                g.fillRect(rowX >> 8, rowY >> 8, strokeWidth * 5 >> 8, cellSize >> 8);
            if((mask & 0x10000) == 65536)
                g.fillRect(rowX + strokeWidth + strokeWidth + strokeWidth >> 8, rowY >> 8, strokeWidth * 1 >> 8, cellSize >> 8);
            rowY += cellSize;
            if((mask & 0x200) == 512)
                g.fillRect(rowX >> 8, rowY >> 8, strokeWidth * 5 >> 8, cellSize >> 8);
        }

    }

    /**
     * Fills the 360-entry sinTable and cosTable, indexed in whole degrees, from the quarter tables
     * by quadrant symmetry. i1 runs 0 to 89 and 90 - i1 is also read, so each quarter table needs
     * entries 0 to 90. For i1 = 30, sinTable gets sinQuarter[30] at 30, sinQuarter[60] at 120,
     * -sinQuarter[30] at 210 and -sinQuarter[60] at 300.
     */
    public void buildTrigTables(GameCanvas parent)
    {
fill:
        {
            int i1 = 0;
            do
            {
                if(i1 >= 90)
                    break fill;
                parent.sinTable[i1] = GameTables.sinQuarter[i1];
                parent.sinTable[i1 + 90] = GameTables.sinQuarter[90 - i1];
                // Unary minus promotes the short to int, so the cast back to short is needed to
                // store it.
                parent.sinTable[i1 + 180] = (short)-GameTables.sinQuarter[i1];
                parent.sinTable[i1 + 270] = (short)-GameTables.sinQuarter[90 - i1];
                parent.cosTable[i1] = GameTables.cosQuarter[i1];
                parent.cosTable[i1 + 270] = GameTables.cosQuarter[90 - i1];
                parent.cosTable[i1 + 180] = (short)-GameTables.cosQuarter[i1];
                parent.cosTable[i1 + 90] = (short)-GameTables.cosQuarter[90 - i1];
                i1++;
            } while(true);
        }
    }

    /**
     * Clears the static MotoGP2.running flag when the canvas's lastKey is -7; any other key leaves
     * it set.
     */
    public void handleQuit(GameCanvas parent)
    {
        if(parent.lastKey == -7)
            MotoGP2.running = false;
    }

    /**
     * Loads one PNG from the /gfx/ resources into the canvas field chosen by index. Indices 0 to
     * 2, 51, 52 and anything above 85 match no case and do nothing. An exception, such as a
     * missing resource, is swallowed and leaves the field as it was.
     */
    public void loadImage(GameCanvas parent, int index)
    {
        String s = "/gfx/";
        try
        {
            switch(index)
            {
            case 3: // '\003'
                // Indices 3 to 11 fill trackBackgrounds 0 to 8 in order.
                parent.trackBackgrounds[0] = Image.createImage((new StringBuffer()).append(s).append("back11.png").toString());
                break;

            case 4: // '\004'
                parent.trackBackgrounds[1] = Image.createImage((new StringBuffer()).append(s).append("donh.png").toString());
                break;

            case 5: // '\005'
                parent.trackBackgrounds[2] = Image.createImage((new StringBuffer()).append(s).append("jerezh.png").toString());
                break;

            case 6: // '\006'
                parent.trackBackgrounds[3] = Image.createImage((new StringBuffer()).append(s).append("lemansh.png").toString());
                break;

            case 7: // '\007'
                parent.trackBackgrounds[4] = Image.createImage((new StringBuffer()).append(s).append("mugelloh.png").toString());
                break;

            case 8: // '\b'
                // Slot 5 loads the same file as slot 1.
                parent.trackBackgrounds[5] = Image.createImage((new StringBuffer()).append(s).append("donh.png").toString());
                break;

            case 9: // '\t'
                parent.trackBackgrounds[6] = Image.createImage((new StringBuffer()).append(s).append("assenh.png").toString());
                break;

            case 10: // '\n'
                parent.trackBackgrounds[7] = Image.createImage((new StringBuffer()).append(s).append("rioh.png").toString());
                break;

            case 11: // '\013'
                parent.trackBackgrounds[8] = Image.createImage((new StringBuffer()).append(s).append("sepangh.png").toString());
                break;

            case 12: // '\f'
                parent.sunImage = Image.createImage((new StringBuffer()).append(s).append("sun.png").toString());
                break;

            case 13: // '\r'
                // Indices 13 to 27 fill bikeImages 17 to 31, one each; slots 0 to 16 come from
                // index 28.
                parent.bikeImages[17] = Image.createImage((new StringBuffer()).append(s).append("stop.png").toString());
                break;

            case 14: // '\016'
                parent.bikeImages[18] = Image.createImage((new StringBuffer()).append(s).append("bikedown.png").toString());
                break;

            case 15: // '\017'
                parent.bikeImages[19] = Image.createImage((new StringBuffer()).append(s).append("mandown.png").toString());
                break;

            case 16: // '\020'
                parent.bikeImages[20] = Image.createImage((new StringBuffer()).append(s).append("wheely1.png").toString());
                break;

            case 17: // '\021'
                parent.bikeImages[21] = Image.createImage((new StringBuffer()).append(s).append("wheely2.png").toString());
                break;

            case 18: // '\022'
                parent.bikeImages[22] = Image.createImage((new StringBuffer()).append(s).append("wheely3.png").toString());
                break;

            case 19: // '\023'
                parent.bikeImages[23] = Image.createImage((new StringBuffer()).append(s).append("endo1.png").toString());
                break;

            case 20: // '\024'
                parent.bikeImages[24] = Image.createImage((new StringBuffer()).append(s).append("endo2.png").toString());
                break;

            case 21: // '\025'
                parent.bikeImages[25] = Image.createImage((new StringBuffer()).append(s).append("looka.png").toString());
                break;

            case 22: // '\026'
                parent.bikeImages[26] = Image.createImage((new StringBuffer()).append(s).append("lookb.png").toString());
                break;

            case 23: // '\027'
                parent.bikeImages[27] = Image.createImage((new StringBuffer()).append(s).append("wina.png").toString());
                break;

            case 24: // '\030'
                parent.bikeImages[28] = Image.createImage((new StringBuffer()).append(s).append("winb.png").toString());
                break;

            case 25: // '\031'
                parent.bikeImages[29] = Image.createImage((new StringBuffer()).append(s).append("wbot.png").toString());
                break;

            case 26: // '\032'
                parent.bikeImages[30] = Image.createImage((new StringBuffer()).append(s).append("shakea.png").toString());
                break;

            case 27: // '\033'
                parent.bikeImages[31] = Image.createImage((new StringBuffer()).append(s).append("shakeb.png").toString());
                break;

            case 28: // '\034'
                for(int i = 0; i < 17; i++)
                    parent.bikeImages[i] = Image.createImage((new StringBuffer()).append(s).append("nbike").append(i).append(".png").toString());

                break;

            case 29: // '\035'
                // Indices 29 to 39 fill rivalImages 0 to 11; index 35 loads two, slots 6 and 7, so
                // a failure on the first skips the second.
                parent.rivalImages[0] = Image.createImage((new StringBuffer()).append(s).append("onb0.png").toString());
                break;

            case 30: // '\036'
                parent.rivalImages[1] = Image.createImage((new StringBuffer()).append(s).append("onb1.png").toString());
                break;

            case 31: // '\037'
                parent.rivalImages[2] = Image.createImage((new StringBuffer()).append(s).append("onb2.png").toString());
                break;

            case 32: // ' '
                parent.rivalImages[3] = Image.createImage((new StringBuffer()).append(s).append("onb3.png").toString());
                break;

            case 33: // '!'
                parent.rivalImages[4] = Image.createImage((new StringBuffer()).append(s).append("tnb0.png").toString());
                break;

            case 34: // '"'
                parent.rivalImages[5] = Image.createImage((new StringBuffer()).append(s).append("tnb1.png").toString());
                break;

            case 35: // '#'
                parent.rivalImages[6] = Image.createImage((new StringBuffer()).append(s).append("tnb2.png").toString());
                parent.rivalImages[7] = Image.createImage((new StringBuffer()).append(s).append("tnb3.png").toString());
                break;

            case 36: // '$'
                parent.rivalImages[8] = Image.createImage((new StringBuffer()).append(s).append("snb0.png").toString());
                break;

            case 37: // '%'
                parent.rivalImages[9] = Image.createImage((new StringBuffer()).append(s).append("snb1.png").toString());
                break;

            case 38: // '&'
                parent.rivalImages[10] = Image.createImage((new StringBuffer()).append(s).append("snb2.png").toString());
                break;

            case 39: // '\''
                parent.rivalImages[11] = Image.createImage((new StringBuffer()).append(s).append("snb3.png").toString());
                break;

            case 40: // '('
                // Indices 40 to 48 fill trackMaps 0 to 8.
                parent.trackMaps[0] = Image.createImage((new StringBuffer()).append(s).append("suzuka.png").toString());
                break;

            case 41: // ')'
                parent.trackMaps[1] = Image.createImage((new StringBuffer()).append(s).append("sachsen.png").toString());
                break;

            case 42: // '*'
                parent.trackMaps[2] = Image.createImage((new StringBuffer()).append(s).append("jerez.png").toString());
                break;

            case 43: // '+'
                parent.trackMaps[3] = Image.createImage((new StringBuffer()).append(s).append("lemans.png").toString());
                break;

            case 44: // ','
                parent.trackMaps[4] = Image.createImage((new StringBuffer()).append(s).append("mugello.png").toString());
                break;

            case 45: // '-'
                parent.trackMaps[5] = Image.createImage((new StringBuffer()).append(s).append("doning.png").toString());
                break;

            case 46: // '.'
                parent.trackMaps[6] = Image.createImage((new StringBuffer()).append(s).append("assen.png").toString());
                break;

            case 47: // '/'
                parent.trackMaps[7] = Image.createImage((new StringBuffer()).append(s).append("rio.png").toString());
                break;

            case 48: // '0'
                parent.trackMaps[8] = Image.createImage((new StringBuffer()).append(s).append("sepang.png").toString());
                break;

            case 49: // '1'
                parent.headerImage = Image.createImage((new StringBuffer()).append(s).append("ctop.png").toString());
                break;

            case 50: // '2'
                parent.footerImage = Image.createImage((new StringBuffer()).append(s).append("cbot.png").toString());
                break;

            case 53: // '5'
                parent.ridersImage = Image.createImage((new StringBuffer()).append(s).append("riders.png").toString());
                break;

            case 54: // '6'
                parent.menuBikeImage = Image.createImage((new StringBuffer()).append(s).append("febike.png").toString());
                break;

            case 55: // '7'
                parent.flagsImage = Image.createImage((new StringBuffer()).append(s).append("flags.png").toString());
                break;

            case 56: // '8'
                parent.weatherIcons = Image.createImage((new StringBuffer()).append(s).append("wicons.png").toString());
                break;

            case 57: // '9'
                parent.rainImage = Image.createImage((new StringBuffer()).append(s).append("rain.png").toString());
                break;

            case 58: // ':'
                // Indices 58 to 63 fill bgImages 0 to 5.
                parent.bgImages[0] = Image.createImage((new StringBuffer()).append(s).append("des0.png").toString());
                break;

            case 59: // ';'
                parent.bgImages[1] = Image.createImage((new StringBuffer()).append(s).append("des1.png").toString());
                break;

            case 60: // '<'
                parent.bgImages[2] = Image.createImage((new StringBuffer()).append(s).append("des2.png").toString());
                break;

            case 61: // '='
                parent.bgImages[3] = Image.createImage((new StringBuffer()).append(s).append("des3.png").toString());
                break;

            case 62: // '>'
                parent.bgImages[4] = Image.createImage((new StringBuffer()).append(s).append("des4.png").toString());
                break;

            case 63: // '?'
                parent.bgImages[5] = Image.createImage((new StringBuffer()).append(s).append("des5.png").toString());
                break;

            case 64: // '@'
                parent.sceneryImages[0] = Image.createImage((new StringBuffer()).append(s).append("tun.png").toString());
                break;

            case 65: // 'A'
                parent.sceneryImages[1] = Image.createImage((new StringBuffer()).append(s).append("tun2.png").toString());
                break;

            case 66: // 'B'
                parent.sceneryImages[2] = Image.createImage((new StringBuffer()).append(s).append("wat.png").toString());
                break;

            case 67: // 'C'
                // Indices 67 to 76 fill bendImages 0 to 9, then 77 to 80 fill roofImages 0 to 3.
                parent.bendImages[0] = Image.createImage((new StringBuffer()).append(s).append("lbend1.png").toString());
                break;

            case 68: // 'D'
                parent.bendImages[1] = Image.createImage((new StringBuffer()).append(s).append("lbend2.png").toString());
                break;

            case 69: // 'E'
                parent.bendImages[2] = Image.createImage((new StringBuffer()).append(s).append("lbend3.png").toString());
                break;

            case 70: // 'F'
                parent.bendImages[3] = Image.createImage((new StringBuffer()).append(s).append("lbend4.png").toString());
                break;

            case 71: // 'G'
                parent.bendImages[4] = Image.createImage((new StringBuffer()).append(s).append("lbend5.png").toString());
                break;

            case 72: // 'H'
                parent.bendImages[5] = Image.createImage((new StringBuffer()).append(s).append("lbend6.png").toString());
                break;

            case 73: // 'I'
                parent.bendImages[6] = Image.createImage((new StringBuffer()).append(s).append("lbend7.png").toString());
                break;

            case 74: // 'J'
                parent.bendImages[7] = Image.createImage((new StringBuffer()).append(s).append("lbend8.png").toString());
                break;

            case 75: // 'K'
                parent.bendImages[8] = Image.createImage((new StringBuffer()).append(s).append("lbend9.png").toString());
                break;

            case 76: // 'L'
                parent.bendImages[9] = Image.createImage((new StringBuffer()).append(s).append("lbend10.png").toString());
                break;

            case 77: // 'M'
                parent.roofImages[0] = Image.createImage((new StringBuffer()).append(s).append("lroof0.png").toString());
                break;

            case 78: // 'N'
                parent.roofImages[1] = Image.createImage((new StringBuffer()).append(s).append("lroof1.png").toString());
                break;

            case 79: // 'O'
                parent.roofImages[2] = Image.createImage((new StringBuffer()).append(s).append("lroof2.png").toString());
                break;

            case 80: // 'P'
                parent.roofImages[3] = Image.createImage((new StringBuffer()).append(s).append("lroof3.png").toString());
                break;

            case 81: // 'Q'
                parent.backdrops[0] = Image.createImage((new StringBuffer()).append(s).append("road1.png").toString());
                break;

            case 82: // 'R'
                parent.backdrops[1] = Image.createImage((new StringBuffer()).append(s).append("road2.png").toString());
                break;

            case 83: // 'S'
                parent.dialImage = Image.createImage((new StringBuffer()).append(s).append("dial1.png").toString());
                break;

            case 84: // 'T'
                parent.arrowImages[0] = Image.createImage((new StringBuffer()).append(s).append("arr0.png").toString());
                break;

            case 85: // 'U'
                parent.treeImage = Image.createImage((new StringBuffer()).append(s).append("tree.png").toString());
                break;
            }
        }
        catch(Exception exception) { }
    }
}
