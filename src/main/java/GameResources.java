/*
 * Reads a language-specific binary resource file of little-endian counts and records, then serves
 * PNG images and raw byte arrays built from other resources. loadResources must run first. It
 * fills the string, path, ball, character, venue, cell, challenge and text tables that later calls
 * index into: readPath uses paths, readFrameBytes uses the characters' skin paths, and fillEntry
 * copies character and ball records. The load and release pairs fetch resource bytes into
 * per-object arrays and later drop those references. getBallImage and getLuminImage recolour
 * cached PNG bytes in place through writeColors before decoding. lastBallIndex and lastLuminIndex
 * record which palette is currently written, so the bytes are rewritten only when the requested
 * index changes.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Object3D;
import javax.microedition.midlet.MIDlet;

public final class GameResources
{

  /**
   * Sets ready to true, which every method guarded by ready depends on; the tables stay null until
   * loadResources runs.
   */
  GameResources()
  {
    scene = null;
    textCount = 0;
    ballCount = 0;
    characterCount = 0;
    venueCount = 0;
    ballWeights = null;
    characters = null;
    practiceLeaves = null;
    cells = null;
    ready = true;
  }

  /**
   * The length comes from a signed byte, so at most 127 chars are read; a prefix byte of 128 or
   * more is negative, new char[] throws, and loadResources then returns false.
   */
  public static String readString(DataInputStream in)
    throws Exception
  {
    char chars[] = new char[in.readByte()];
    for(int j = 0; j < chars.length; j++)
      chars[j] = (char)in.readByte();

    return new String(chars);
  }

  private static short readShort(DataInputStream in)
    throws Exception
  {
    // Little-endian: bytes 0x34 then 0x12 give 0x1234; the cast makes values from 0x8000 up
    // negative, so a count that large throws when used as an array size.
    return (short)((in.readByte() & 0xff) | (in.readByte() & 0xff) << 8);
  }

  private static int readInt(DataInputStream in)
    throws Exception
  {
    // Little-endian 4-byte value: bytes 01 00 00 00 give 1.
    return (in.readByte() & 0xff) | (in.readByte() & 0xff) << 8 | (in.readByte() & 0xff) << 16 | (in.readByte() & 0xff) << 24;
  }

  /**
   * Reads the file strictly in order with no markers, so each section's reads must match the file
   * layout byte for byte; any exception, including a missing resource or a bad count, makes this
   * return false.
   */
  final boolean loadResources()
  {
    DataInputStream in = null;
    try
    {
      String s;
      // Language -6 loads the English file; any other value must be a valid index into
      // languageSuffixes.
      if(GameCanvas.language == -6)
        s = "/res/resource_en.bin";
      else
        s = "/res/resource" + LookupTables.languageSuffixes[GameCanvas.language] + ".bin";
      in = new DataInputStream(s.getClass().getResourceAsStream(s));
      // i is reused as the loop index for each of the following sections.
      int i;
      textCount = readShort(in);
      strings = new String[textCount];
      i = 0;
      while(i < textCount)
        strings[i++] = readString(in);
      pathCount = readShort(in);
      paths = new String[pathCount];
      i = 0;
      while(i < pathCount)
        paths[i++] = "/res/" + readString(in);
      nameCount = readShort(in);
      names = new String[nameCount];
      i = 0;
      while(i < nameCount)
        names[i++] = readString(in);
      ballCount = readShort(in);
      ballNames = new String[ballCount];
      ballLabels = new String[ballCount];
      ballWeights = new int[ballCount];
      i = 0;
      while(i < ballCount)
      {
        // Each ball record is a weight byte, then a name and a label; ballNames is overwritten
        // from texts once this method reaches its end.
        ballWeights[i] = in.readByte();
        ballNames[i] = readString(in);
        ballLabels[i] = readString(in);
        i++;
      }
      characterCount = readShort(in);
      characters = new ModelData[characterCount];
      i = 0;
      while(i < characterCount)
      {
        characters[i] = new ModelData();
        characters[i].name = readString(in);
        characters[i].power = readShort(in);
        characters[i].accuracy = readShort(in);
        characters[i].spin = readShort(in);
        characters[i].tag = readShort(in);
        characters[i].type = in.readByte();
        characters[i].defaultBall = in.readByte();
        int animCount = readInt(in);
        // only the first 13 entries are kept, the rest is skipped
        for(int k = 0; k < animCount; k++)
          if(k < 13)
          {
            characters[i].firstFrames[k] = readInt(in);
            characters[i].lastFrames[k] = readInt(in);
            characters[i].holdFrames[k] = readInt(in);
            characters[i].animLengths[k] = readInt(in);
          } else
          {
            // Surplus animation entries are still read, 4 ints each, so the stream stays aligned
            // with the next field.
            readInt(in);
            readInt(in);
            readInt(in);
            readInt(in);
          }

        // Each skin name yields two paths: skin "a" gives "/res/a.png" and "/res/choose_a.png".
        int skinCount = readInt(in);
        characters[i].count = skinCount;
        characters[i].portraitPaths = new String[skinCount];
        characters[i].skinPaths = new String[skinCount];
        characters[i].skinIndices = new short[skinCount];
        for(int k = 0; k < skinCount; k++)
        {
          String skin = readString(in);
          characters[i].skinPaths[k] = "/res/" + skin + ".png";
          characters[i].portraitPaths[k] = "/res/choose_" + skin + ".png";
          characters[i].skinIndices[k] = readShort(in);
        }

        i++;
      }
      venueCount = readShort(in);
      venues = new EntryData[venueCount];
      i = 0;
      while(i < venueCount)
      {
        venues[i] = new EntryData();
        venues[i].label = readString(in);
        // The venue's second string and the two bytes after variant are read and dropped only to
        // keep the stream aligned.
        readString(in);
        venues[i].kind = in.readByte();
        venues[i].variant = in.readByte();
        in.readByte();
        in.readByte();
        venues[i].flags = in.readByte();
        i++;
      }
      int leaveCount = readShort(in);
      // With a count of zero, practiceLeaves keeps its previous value, null after construction.
      if(leaveCount != 0)
      {
        practiceLeaves = new short[leaveCount];
        for(int l = 0; l < leaveCount; l++)
          practiceLeaves[l] = readShort(in);

      }
      int roundCount = readShort(in);
      // counts and subCounts have fixed sizes of 5 and 5x10, so more than 5 rounds or more than 10
      // rows in a round throws, and the load returns false.
      cells = new Cell[roundCount][][];
      for(int round = 0; round < roundCount; round++)
      {
        counts[round] = readShort(in);
        cells[round] = new Cell[counts[round]][];
        for(int row = 0; row < counts[round]; row++)
        {
          subCounts[round][row] = readShort(in);
          cells[round][row] = new Cell[subCounts[round][row]];
          for(int cell = 0; cell < subCounts[round][row]; cell++)
          {
            cells[round][row][cell] = new Cell();
            // Each cell record is 3 bytes and 2 shorts, 7 bytes in all, which are consumed and
            // discarded.
            in.readByte();
            in.readByte();
            in.readByte();
            readShort(in);
            readShort(in);
          }
        }
      }
      int setCount = readShort(in);
      if(setCount != 0)
      {
        challengeSets = new ItemBuffer[setCount];
        for(int set = 0; set < setCount; set++)
        {
          challengeSets[set] = new ItemBuffer();
          // The leading short of each set is skipped; challenges is only allocated when count is
          // positive, so it stays null for empty sets.
          readShort(in);
          challengeSets[set].count = readShort(in);
          if(challengeSets[set].count > 0)
          {
            challengeSets[set].challenges = new Offset[challengeSets[set].count];
            for(int challenge = 0; challenge < challengeSets[set].count; challenge++)
            {
              challengeSets[set].challenges[challenge] = new Offset();
              readShort(in);
              challengeSets[set].challenges[challenge].venue = readShort(in);
              challengeSets[set].challenges[challenge].opponent = readShort(in);
              challengeSets[set].challenges[challenge].lineCount = readShort(in);
              challengeSets[set].challenges[challenge].lines = new Segment[challengeSets[set].challenges[challenge].lineCount];
              for(int line = 0; line < challengeSets[set].challenges[challenge].lineCount; line++)
              {
                Segment segment = new Segment();
                segment.target = readShort(in);
                // Stored text ids are rebased by 195: a stored 200 becomes 5.
                segment.textId = readShort(in) - 195;
                challengeSets[set].challenges[challenge].lines[line] = segment;
              }

            }

          }
        }

      }
      int textCount2 = readShort(in);
      texts = new String[textCount2];
      // The final text block is read whole with readFully and then decoded; unlike readString, its
      // lengths and characters are unsigned, allowing up to 255 chars each.
      textBytesLength = readShort(in);
      byte textBytes[] = new byte[textBytesLength];
      in.readFully(textBytes, 0, textBytesLength);
      int offset = 0;
      int textIndex = 0;
      // each text is a length byte followed by that many single-byte characters
      while(textIndex < textCount2)
      {
        // For bytes [3,'a','b','c',...] this yields "abc" and advances offset by 4 to the next
        // length byte.
        int textLength = textBytes[offset++] & 0xff;
        char ac4[] = new char[textLength];
        for(int ch = 0; ch < textLength; ch++)
          ac4[ch] = (char)(textBytes[offset + ch] & 0xff);

        texts[textIndex] = new String(ac4);
        offset += textLength;
        textIndex++;
      }
      String midletVersion = "";
      try
      {
        // Any failure to read the property is ignored; a missing property falls back to "1.0.0".
        midletVersion = ((MIDlet)GameCanvas.instance.midlet).getAppProperty("MIDlet-Version");
      }
      catch(Throwable ex) { }
      if(midletVersion == null) midletVersion = "1.0.0";
      // Text 158 gains the version as a suffix: with MIDlet-Version 2.1 it ends in " 2.1".
      texts[158] = texts[158] + " " + midletVersion;
      // Sound slot s names texts[30+s]: the first 13 slots get ".mid" and later ones ".amr" when
      // audioMimeType is 2, else ".wav"; for example, slot 15 with type 2 extends texts[45].
      for(int slot = 0; slot < GameCanvas.soundSlotCount; slot++)
        if(slot < 13)
          texts[slot + 30] = texts[slot + 30] + ".mid";
        else
        if(GameCanvas.audioMimeType == 2)
          texts[slot + 30] = texts[slot + 30] + ".amr";
        else
          texts[slot + 30] = texts[slot + 30] + ".wav";

      // Ball names are replaced by texts starting at 315: ball 0 takes texts[315].
      for(int ball = 0; ball < ballCount; ball++)
        ballNames[ball] = texts[ball + 315];

      // Runs only after every read has succeeded.
      LookupTables.moreGamesEnabled = MenuScreen2.initMenuState();
    }
    catch(Exception ex) { return false; }
    finally { try { in.close(); } catch(Exception ex) {} }
    return true;
  }

  /**
   * Copies a character's stats, 13 animation entries and skin indices into target; an out-of-range
   * index or a null target leaves target untouched, and target.skinIndices must hold at least
   * count entries.
   */
  final void fillEntry(int index, Gauge target)
  {
    if(index < 0 || index >= characterCount)
      return;
    if(target == null)
      return;
    target.label = characters[index].name;
    target.power = characters[index].power;
    target.accuracy = characters[index].accuracy;
    target.spin = characters[index].spin;
    target.defaultBall = characters[index].defaultBall;
    target.ballType = characters[index].type;
    for(int i = 0; i < 13; i++)
    {
      target.firstFrames[i] = characters[index].firstFrames[i];
      target.lastFrames[i] = characters[index].lastFrames[i];
      target.holdFrames[i] = characters[index].holdFrames[i];
      target.animLengths[i] = characters[index].animLengths[i];
    }

    for(int i = 0; i < characters[index].count; i++)
      target.skinIndices[i] = characters[index].skinIndices[i];

  }

  /**
   * Copies a ball's weight; ignored for an out-of-range index or a null target.
   */
  final void fillEntry(int index, CameraRig target)
  {
    if(index < 0 || index >= ballCount)
      return;
    if(target == null)
      return;
    target.weight = ballWeights[index];
  }

  /**
   * Returns -1 for an out-of-range index; otherwise has the shared BoardScene load that background
   * and returns 1.
   */
  final int selectVenue(int index)
  {
    if(index < 0 || index >= venueCount)
      return -1;
    BoardScene.instance.loadBackground(index, true);
    return 1;
  }

  /**
   * Filled by loadResources, each entry already prefixed with "/res/".
   */
  private String[] paths;
  /**
   * Filled by loadResources, but loadBalls replaces it with a 31-slot table in which only slot 28
   * is set.
   */
  private String names[];


  /**
   * Loads only the missing slots among the first three image paths; the first failure stops the
   * loop silently, leaving the later slots null.
   */
  public final void loadImages()
  {
      try
      {
          if(images == null)
              images = new Image[3];
          for(int i = 0; i < 3; i++)
              if(images[i] == null)
                  images[i] = Image.createImage(imagePaths[i]);

      }
      catch(Exception ex)
      {}
  }

  /**
   * Reads the fourth image path as raw bytes once; later calls keep the cached array.
   */
  public final void loadModel()
  {
      if(modelData == null)
          modelData = readResource(imagePaths[3]);
  }

  public final void releaseModel()
  {
      if(modelData != null)
          modelData = null;
  }

  public final void releaseImages()
  {
      if(images == null)
          return;
      for(int i = 0; i < 3; i++)
          if(images[i] != null)
              images[i] = null;

      images = null;
  }

  /**
   * Returns null for negative indices or ones above 3; otherwise returns what loadImages stored.
   */
  public final Image getImage(int index)
  {
      if(index < 0 || index > 3)
          return null;
      else
          return images[index];
  }

  /**
   * Clears slots 0 to 22 except slot 5; slot 28, the only one loadBalls fills, is untouched.
   */
  public final void releaseBallFrames()
  {
      if(ready)
      {
          if(ballData == null)
              return;
          for(int i = 0; i <= 22; i++)
              if(i != 5 && ballData[i] != null)
                  ballData[i] = null;

      }
  }

  /**
   * On first use, creates 31 slots and a new names table holding only entry 28; of slots 24 to 30,
   * only 28 is read. The palette search repeats while ballOffset is 0 (initial) or -1 (not found).
   */
  public final void loadBalls()
  {
      if(ready)
      {
          if(ballData == null)
          {
              ballData = new byte[31][];
              names = new String[31];
              names[28] = "/res/ball_1.png";
          }
          for(int i = 24; i < 31; i++)
              if(ballData[i] == null)
                  if(i == 28)
                      ballData[i] = readName(i);

          if(ballOffset <= 0)
              ballOffset = findPaletteOffset(ballData[28]);
      }
  }

  /**
   * Reads the frame again on every call, even if it is already cached.
   */
  public final void loadFrame(int frameIndex)
  {
      if(ready)
      {
          if(frameIndex < 0 || frameIndex >= 18)
              return;
          if(frameData == null)
              frameData = new byte[18][];
          frameData[frameIndex] = readFrameBytes(frameIndex);
      }
  }

  public final void releaseFrames()
  {
      if(ready)
      {
          if(frameData == null)
              return;
          for(int i = 0; i < 18; i++)
              if(frameData[i] != null)
                  frameData[i] = null;

          frameData = null;
      }
  }

  /**
   * luminOffset is taken from the second file only, yet getLuminImage applies it to both arrays,
   * so both PNGs need their palette at the same offset.
   */
  public final void loadLumins()
  {
      if(ready)
      {
          if(luminData1 == null)
              luminData1 = readResource("/res/luminesall01.png");
          if(luminData2 == null)
          {
              luminData2 = readResource("/res/luminesall02.png");
              luminOffset = findPaletteOffset(luminData2);
          }
      }
  }

  /**
   * An index outside 0 to 5 falls back to lastLuminIndex; on a first call that is -1, so nothing
   * is recoloured and the bytes decode as loaded. A nonzero polarity picks the second image, and
   * each call decodes a new Image.
   */
  public final Image getLuminImage(int lumIndex, int polarity)
  {
      Image image = null;
      if(ready)
      {
          if(lumIndex < 0 || lumIndex >= 6)
              lumIndex = lastLuminIndex;
          if(lastLuminIndex != lumIndex)
          {
              luminData1 = writeColors(
                  LookupTables.ballPalettes[lumIndex], 
                  LookupTables.paletteCrcs[lumIndex], 
                  luminData1, 
                  luminOffset);
              luminData2 = writeColors(
                  LookupTables.ballPalettes[lumIndex], 
                  LookupTables.paletteCrcs[lumIndex], 
                  luminData2, 
                  luminOffset);
              lastLuminIndex = lumIndex;
          }
          byte src[] = polarity != 0 ? luminData2 : luminData1;
          image = Image.createImage(src, 0, src.length);
      }
      return image;
  }

  /**
   * Same fallback and caching as getLuminImage, applied to ballData[28] at ballOffset; loadBalls
   * must have run first.
   */
  public final Image getBallImage(int ballIndex)
  {
      Image image = null;
      if(ready)
      {
          if(ballIndex < 0 || ballIndex >= 6)
              ballIndex = lastBallIndex;
          if(lastBallIndex != ballIndex)
          {
              ballData[28] = writeColors(
                  LookupTables.ballPalettes[ballIndex], 
                  LookupTables.paletteCrcs[ballIndex], 
                  ballData[28], 
                  ballOffset);
              lastBallIndex = ballIndex;
          }
          image = Image.createImage(ballData[28], 0, ballData[28].length);
      }
      return image;
  }

  /**
   * Requires loadFrame(frameIndex) to have filled that slot first; decodes a new Image each call.
   */
  public final Image getFrameImage(int frameIndex)
  {
      Image image = null;
      if(ready)
          image = Image.createImage(frameData[frameIndex], 0, frameData[frameIndex].length);
      return image;
  }

  public final byte[] readPath(int index)
  {
      if(index < pathCount && index >= 0)
          return readResource(paths[index]);
      else
          return null;
  }

  /**
   * Platform type 2 lets Loader read the path directly. Others read the bytes into memory first,
   * assuming available() reports the whole resource, with type 3 reading byte by byte and pausing
   * 50 ms. Any failure yields null.
   */
  public static Object3D[] loadMeshes(String resourcePath)
  {
    Object3D[] meshList = null;
    try
    {
      if(GameCanvas.platformType == 2)
      {
        meshList = Loader.load(resourcePath);
      } else
      {
        System.gc();
        InputStream stream = (new Object()).getClass().getResourceAsStream(resourcePath);
        DataInputStream dstream = new DataInputStream(stream);
        int streamSize = dstream.available();
        byte meshBytes[] = new byte[streamSize];
        if(GameCanvas.platformType == 3)
        {
          for(int i = 0; i < streamSize;)
          {
            meshBytes[i] = dstream.readByte();
            i++;
          }

        } else
        {
          dstream.readFully(meshBytes);
        }
        dstream.close();
        System.gc();
        if(GameCanvas.platformType == 3)
          try
          {
            Thread.sleep(50L);
          }
          catch(InterruptedException ex) { }
        try
        {
          // Parsing is serialized on the current canvas object, so it cannot overlap other code
          // that locks that canvas.
          synchronized(GameCanvas.getCurrentCanvas())
          {
            meshList = Loader.load(meshBytes, 0);
          }
        }
        catch(IOException ex)
        {
          meshList = null;
        }
        System.gc();
      }
    }
    catch(Exception ex)
    {
        return null;
    }
      return meshList;
  }

  private byte[] readName(int index)
  {
      if(index < nameCount && index >= 0)
          return readResource(names[index]);
      else
          return null;
  }

  /**
   * Maps a flat index to character slot index/3 and skin index%3: 7 gives character 2, skin 1. The
   * full range needs 6 characters with 3 skins each.
   */
  private byte[] readFrameBytes(int frameIndex)
  {
    if(frameIndex >= 18 || frameIndex < 0)
      return null;
    int slot = frameIndex / 3;
    int frame = frameIndex % 3;
    return readResource(characters[slot].skinPaths[frame]);
  }

  /**
   * Sizes the buffer from available(), so the whole resource must be available at once; any
   * Throwable, including a missing resource, yields null.
   */
  private static byte[] readResource(String resourceName)
  {
   
    byte data[] = null;
    try
    {
      System.gc();
      DataInputStream stream = new DataInputStream(resourceName.getClass().getResourceAsStream(resourceName));
      int availLen = stream.available();
      data = new byte[availLen];
      if(GameCanvas.platformType == 3)
      {
        for(int i = 0; i < availLen; i++)
          data[i] = stream.readByte();

      } else
      {

        stream.readFully(data);
      }
      stream.close();
      System.gc();
    }
    catch(Throwable te)
    {
      data = null;
    }
    return data;
  }

  // overwrites the PNG palette at start and the 4 bytes following it (the chunk CRC position)
  private static byte[] writeColors(int colors[], int keyColor, byte src[], int start)
  {
    // start points just past the tag, so the 4 bytes before the tag are the chunk's big-endian
    // length, which locates the CRC field.
    int lutLength = ((src[start - 8] & 0xff) << 24) + ((src[start - 7] & 0xff) << 16) + ((src[start - 6] & 0xff) << 8) + (src[start - 5] & 0xff);
    
    // Colours are packed as RGB triples: 0xFF0000 and 0x00FF00 give FF 00 00 00 FF 00; the packed
    // bytes must not exceed lutLength.
    byte packedColors[] = new byte[colors.length * 3];
    
    for(int i = 0; i < colors.length; i++)
    {
      packedColors[i * 3 + 0] = (byte)((colors[i] & 0xff0000) >> 16);
      packedColors[i * 3 + 1] = (byte)((colors[i] & 0xff00) >> 8);
      packedColors[i * 3 + 2] = (byte)(colors[i] & 0xff);
    }

    System.arraycopy(packedColors, 0, src, start, packedColors.length);
    
    // keyColor is written big-endian into the 4 bytes right after the palette data.
    src[start + lutLength + 0] = (byte)(keyColor >> 24 & 0xff);
    
    src[start + lutLength + 1] = (byte)(keyColor >> 16 & 0xff);
    
    src[start + lutLength + 2] = (byte)(keyColor >> 8 & 0xff);
    
    src[start + lutLength + 3] = (byte)(keyColor & 0xff);
    
    return src;
  }

  // returns the offset just past the "PLTE" chunk tag, or -1
  private static int findPaletteOffset(byte data[])
  {
    int index = -1;
    for(int i = 0; i < data.length; i++)
    {
      // The first match wins; the bytes compared are the ASCII codes of the tag.
      if(data[i] == 80 && data[i + 1] == 76 && data[i + 2] == 84 && data[i + 3] == 69)
      {
        index = i + 4;
        break;
      }
    }

    return index;
  }

  BoardScene scene;

  String strings[];

  int textCount;

  int nameCount;

  int pathCount;

  int ballCount;

  int characterCount;

  int venueCount;

    /**
     * -1 means no palette has been written yet, so the first valid index always triggers a
     * rewrite.
     */
    private int lastBallIndex = -1;
    private int lastLuminIndex = -1;
    private int luminOffset;
    /**
     * Stays 0 until loadBalls finds the palette in ballData[28].
     */
    private int ballOffset;
    /**
     * 31 slots, of which loadBalls fills only slot 28.
     */
    private byte ballData[][];
    /**
     * 18 slots indexed as character*3+skin, as readFrameBytes decodes them.
     */
    private byte frameData[][];
    /**
     * Gates every frame, ball and lumin load, release and decode.
     */
    private boolean ready;
    private Image images[];
    /**
     * The first three are decoded by loadImages; the fourth is read as raw bytes by loadModel.
     */
    private String imagePaths[] = {
        "/res/coing.png", "/res/coinf.png", "/res/coinr.png", "/res/coinR.m3g"
    };
    public byte modelData[];
    private byte luminData1[];
    private byte luminData2[];

  int ballWeights[];
  String ballNames[];
  String ballLabels[];
  ModelData characters[];
  short practiceLeaves[];
  /**
   * Fixed bounds of 5 rounds and 10 rows per round for the cell table read by loadResources.
   */
  int counts[] = new int[5];
  int subCounts[][] = new int[5][10];
  Cell cells[][][];
  EntryData venues[];
  ItemBuffer challengeSets[];
  /**
   * Holds the decoded final text block, with sound file extensions, version suffix and ball names
   * applied.
   */
  String texts[];

  int textBytesLength;
}

// One cell of the resource file's cell table: read and kept, with no data of its own.
final class Cell {
}
