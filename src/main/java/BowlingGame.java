/*
 * Keeps score for a bowling game of up to two players, whose per-player data lives in two-slot
 * arrays indexed by the static currentPlayer. After each ball, updateScore counts the standing
 * pins in the current mask and passes the knocked-down total to applyRoll, which fills the card
 * and calls computeScore for the running total. finishGame then moves the frame and ball flags on
 * and hands the turn over through advancePlayer; tick, endMatch and playTurnUntilChange run that
 * same pair in that order, the last two with random masks. finishMatch and recordTieShot keep a
 * separate tie-break tally, and loadAssets and getFrameImage fetch scene pieces and ball images.
 */
import javax.microedition.lcdui.Image;

public final class BowlingGame
{
   boolean gameOver;
   boolean turnEnded;
   int venue;
   /**
    * Mask installed whenever a player starts a fresh rack (advancePlayer, setupGame, resetGame);
    * set bits among the low ten count as standing pins.
    */
   int rackMask;
   /**
    * Zero-based frame index per player; the game ends once the last player's entry reaches
    * frameLimit.
    */
   public byte[] frames;
   byte frameLimit;
   byte playerCount;
   /**
    * Static, so it is shared by every instance; each accessor without a player index reads the
    * slot it selects.
    */
   public static byte currentPlayer;
   public SaveState[] playerStates;
   private byte[] characters;
   /**
    * A value of 1 marks a computer-controlled player.
    */
   private byte[] computerFlags;
   private Image[] imageCache;
   public Image[] sprites;
   private byte[] balls;
   private int[] skills;
   /**
    * Per-player lane mask: bit i set means pin i still stands, as counted by updateScore and
    * finishGame.
    */
   private int[] pinMasks;
   private int[] outfits;
   private GameCanvas canvas;
   public int gameType;
   public boolean challengeMode;
   public String challengeText;
   public int challengeIndex;
   public int lastFrame;
   public boolean textDone;
   public boolean textSkipped;
   public boolean eventUnlocked;
   public int menuMode;
   public Gauge[] profiles;
   public Offset challenge;
   public ItemBuffer challengeSet;
   public int characterId;
   public int lineIndex;
   public int challengeTarget;
   public int difficultyIndex;
   /**
    * Counts balls that clear the remaining pins mid-frame (updateScore); setupGame zeroes it.
    */
   public int misses;
   public int outcome;
   public int gamesPlayed;
   public int eventGame;
   public int savedCounter;
   public boolean eventActive;
   public boolean eventSeen;
   public int eventFrame;
   public boolean eventTriggered;
   public int eventKind;
   public int eventLevel;
   public Point4 eventOffset;
   public int bonusFrame;
   public boolean bonusSeen;
   public int bonusKind;
   public Point4 bonusOffset;
   public int aiLevel;
   public boolean aiLevelSet;
   public boolean tieBreak;

   /**
    * Same effect as setStanding.
    */
   public final void recordShot(int maskIndex)
   {
      this.pinMasks[currentPlayer] = maskIndex;
   }

   final void setCharacter(int playerIdx, int pins) {

      this.characters[playerIdx] = (byte)pins;

   }

   final void setBall(int playerIdx, int imgIdx) {

      this.balls[playerIdx] = (byte)imgIdx;

   }

   final void setSkill(int playerIdx, int score) {

      this.skills[playerIdx] = score;

   }

   final void setComputer(int playerIdx, boolean flag) {

      this.computerFlags[playerIdx] = (byte)(flag ? 1 : 0);

   }

   final byte characterOf(int playerIdx) {

      return this.characters[playerIdx];

   }

   final int standingMask() {

      return this.pinMasks[currentPlayer];

   }

   final byte getFrames() {

      return this.frames[currentPlayer];

   }

   static byte currentPlayer() {

      return currentPlayer;

   }

   static void setCurrentPlayer(int playerIdx) {

      currentPlayer = (byte)playerIdx;

   }

   final void setPlayers(int count) {

      this.playerCount = (byte)count;

   }

   final void setFrames(int limit) {

      this.frameLimit = (byte)limit;

   }

   final byte currentCharacter() {

      return this.characters[currentPlayer];

   }

   final byte cpuTurn() {

      return this.computerFlags[currentPlayer];

   }

   final byte ballType() {

      return this.balls[currentPlayer];

   }

   final void setStanding(int maskIndex) {

      this.pinMasks[currentPlayer] = maskIndex;

   }

   final SaveState player(int playerIdx) {

      return this.playerStates[playerIdx];

   }

   public final byte getFrameIndex(int playerIdx) {

      return this.frames[playerIdx];

   }

   public final byte getComputer(int playerIdx) {

      return this.computerFlags[playerIdx];

   }

   public final byte getBallId(int playerIdx) {

      return this.balls[playerIdx];

   }

   /**
    * Cached lazily per player: the image comes from sprites when fullScreenFlag is set, else from
    * the session's resources, keyed by the ball id. Later setBall calls take effect only after
    * releaseResources empties the cache.
    */
   public final Image getFrameImage(int playerIdx)
   {
      if (this.imageCache[playerIdx] == null)
      {
         if (GameCanvas.fullScreenFlag)
            this.imageCache[playerIdx] = this.sprites[this.balls[playerIdx]];
         else
            this.imageCache[playerIdx] = GameCanvas.session.resources.getImage(this.balls[playerIdx]);
      }
      return this.imageCache[playerIdx];
   }

   public final void releaseResources()
   {
      // Clears both cache slots so getFrameImage fetches again on its next call.
      for (int i = 0; i < 2; i++)
      {
         if (this.imageCache[i] != null)
            this.imageCache[i] = null;
      }
   }

   public final int getPinMask(int playerIdx) {

      return this.pinMasks[playerIdx];

   }

   public final int getScore(int playerIdx) {

      return this.skills[playerIdx];

   }

   public final int getOutfit(int playerIdx) {

      return this.outfits[playerIdx];

   }

   public final void setFrameIndex(int playerIdx, byte value) {

      this.frames[playerIdx] = value;

   }

   public final void setBall(int playerIdx, byte value) {

      this.balls[playerIdx] = value;

   }

   public final void setPinMask(int playerIdx, int mask) {

      this.pinMasks[playerIdx] = mask;

   }

   public final void setScoreAt(int playerIdx, int score) {

      this.skills[playerIdx] = score;

   }

   public final void setOutfit(int playerIdx, int bonus) {

      this.outfits[playerIdx] = bonus;

   }

   /**
    * Every per-player array has two slots, so playerCount must not exceed 2; computerFlags starts
    * as {0, 1}, making the second player computer-controlled until setupGame clears it.
    */
   public BowlingGame(GameCanvas canvas)
   {
      this.playerStates = new SaveState[2];
      this.characters = new byte[2];
      this.computerFlags = new byte[] { 0, 1 };
      this.imageCache = new Image[2];
      this.sprites = new Image[6];
      this.balls = new byte[2];
      this.skills = new int[2];
      this.pinMasks = new int[2];
      this.outfits = new int[2];
      this.eventOffset = new Point4();
      this.bonusOffset = new Point4();
      this.frames = new byte[2];
      this.profiles = new Gauge[2];
      new Point4();

      this.canvas = canvas;

      currentPlayer = 0;

      this.pinMasks[currentPlayer] = this.rackMask;

      for (int i = 0; i < 2; i++)
      {
         this.frames[i] = 0;
         this.skills[i] = 0;
         this.outfits[i] = 0;
      }
      this.misses = 0;

      for (int i = 0; i < this.profiles.length; i++)
         this.profiles[i] = new Gauge();

      initPlayers();
   }

   /**
    * Gives each player a fresh SaveState and resets it; lastFrame = -1 is the same value resetGame
    * restores.
    */
   private void initPlayers()
   {
      for (int i = 0; i < 2; i++)
         this.frames[i] = 0;
      currentPlayer = 0;

      this.pinMasks[currentPlayer] = this.rackMask;

      for (int i = 0; i < 2; i++)
      {
         this.playerStates[i] = new SaveState();
         resetPlayerState(this.playerStates[i]);
      }
      this.lastFrame = -1;
   }

   /**
    * Advances the current player's frame and ball flags after a ball that updateScore has already
    * scored, then lets advancePlayer pass the turn on. Once gameOver is set, it returns
    * immediately and changes nothing.
    */
   public final boolean finishGame()
   {
      if (this.gameOver)
         return this.gameOver;

      // Frames before the last: a strike ends the frame at once. Otherwise midFrame toggles, so
      // the first ball sets it and the second ball moves the frame index on and clears it.
      if (this.frames[currentPlayer] < this.frameLimit - 1)
         if (this.playerStates[currentPlayer].strikeFlag)
         {
            this.frames[currentPlayer] = ((byte)(this.frames[currentPlayer] + 1));
            this.playerStates[currentPlayer].strikeFlag = false;
            this.playerStates[currentPlayer].midFrame = false;
         }
         else
         {
            if (this.playerStates[currentPlayer].midFrame)
            {
               this.frames[currentPlayer] = ((byte)(this.frames[currentPlayer] + 1));
            }
            this.playerStates[currentPlayer].midFrame = (!this.playerStates[currentPlayer].midFrame);
         }
      else if (this.playerStates[currentPlayer].tenthFrameStep == 0)
         if (this.playerStates[currentPlayer].strikeFlag)
         {
            this.playerStates[currentPlayer].strikeFlag = false;
            this.playerStates[currentPlayer].midFrame = false;
            // A strike on the last frame's first ball earns bonus balls; step 1 keeps the turn
            // with this player.
            this.playerStates[currentPlayer].tenthFrameStep = 1;
         }
         else
         {
            if (this.playerStates[currentPlayer].midFrame)
            {
               // count the pins still standing in the mask
               int bit = 1;
               byte standing = 0;
               for (int pin = 0; pin < 10; pin++)
               {
                  if ((this.pinMasks[currentPlayer] & bit) >> pin == 1)
                  {
                     standing = (byte)(standing + 1);
                  }
                  bit <<= 1;
               }
               // Nothing standing after the second ball is a spare: step 2 grants one bonus ball.
               // midFrame is cleared here, then toggled back to true below.
               if (standing == 0)
               {
                  this.playerStates[currentPlayer].tenthFrameStep = 2;
                  this.playerStates[currentPlayer].midFrame = false;
               }
               else
               {
                  // Open last frame: the frame index moves past the final frame, and advancePlayer
                  // then sees whether the game is over.
                  this.frames[currentPlayer] = ((byte)(this.frames[currentPlayer] + 1));
               }
            }
            this.playerStates[currentPlayer].midFrame = (!this.playerStates[currentPlayer].midFrame);
         }
      else if (this.playerStates[currentPlayer].tenthFrameStep == 1)
         if (this.playerStates[currentPlayer].strikeFlag)
         {
            // A second strike in the bonus balls leads to step 2, the final bonus ball.
            this.playerStates[currentPlayer].tenthFrameStep = 2;
         }
         else if (this.playerStates[currentPlayer].midFrame)
         {
            // A non-strike second ball after a last-frame strike: the frame advances after two
            // balls.
            this.frames[currentPlayer] = ((byte)(this.frames[currentPlayer] + 1));
            this.playerStates[currentPlayer].midFrame = false;
            this.playerStates[currentPlayer].tenthFrameStep = 0;
         }
         else
         {
            this.playerStates[currentPlayer].midFrame = true;
         }
      else if (this.playerStates[currentPlayer].tenthFrameStep == 2)
      {
         // Step 2 is the final bonus ball; it always ends the frame.
         this.frames[currentPlayer] = ((byte)(this.frames[currentPlayer] + 1));
         this.playerStates[currentPlayer].midFrame = false;
         this.playerStates[currentPlayer].tenthFrameStep = 0;
      }
      // Scroll keys are read only after the turn has passed, so they move the card of whoever is
      // now current.
      advancePlayer();
      // Key 260 moves the scroll offset forward while it stays below frames - 5; key 1032 moves it
      // back, down to 0.
      if (((this.canvas.isKeyHeld(260)) || (this.canvas.isKeyJustPressed(260))) && (this.playerStates[currentPlayer].scrollFrame < this.frames[currentPlayer] - 5))
      {
         this.playerStates[currentPlayer].scrollFrame += 1;
         this.playerStates[currentPlayer].scrolled = true;
      }
      if (((this.canvas.isKeyHeld(1032)) || (this.canvas.isKeyJustPressed(1032))) && (this.playerStates[currentPlayer].scrollFrame > 0))
      {
         this.playerStates[currentPlayer].scrollFrame -= 1;
         this.playerStates[currentPlayer].scrolled = true;
      }
      return this.gameOver;
   }

   /**
    * The game ends when the last seat's frame index reaches frameLimit. The check runs before any
    * rotation, so the final player's last frame ends it.
    */
   private void advancePlayer()
   {
      if (this.frames[this.playerCount - 1] < this.frameLimit)
      {
         this.playerStates[currentPlayer].scrolled = false;

         if (!this.playerStates[currentPlayer].midFrame)
         {
            // Steps 1 and 2 keep the same player for the bonus balls; otherwise the turn rotates,
            // wrapping past playerCount - 1 to 0.
            if ((this.playerStates[currentPlayer].tenthFrameStep == 1) || (this.playerStates[currentPlayer].tenthFrameStep == 2))
            {

            } else {

               currentPlayer += 1;
               if (currentPlayer > this.playerCount - 1)
                  currentPlayer = 0;

            }

            // A new turn or a new frame always starts from rackMask.
            this.pinMasks[currentPlayer] = this.rackMask;

         }
         // The last bonus ball starts from 1023, that is all ten bits set.
         if (this.playerStates[currentPlayer].tenthFrameStep == 2)

            this.pinMasks[currentPlayer] = 1023;
      }
      else
      {
         this.gameOver = true;
      }
   }

   /**
    * Scores the ball that produced the current mask. It must run before finishGame, because it
    * reads midFrame as it was before this ball toggled it.
    */
   public final void updateScore()
   {
      // count the pins still standing in the mask
      int bit = 1;
      byte standing = 0;
      for (int pin = 0; pin < 10; pin++)
      {
         // Shifts the tested bit down to position 0, so only bit pin decides the count.
         if ((this.pinMasks[currentPlayer] & bit) >> pin == 1)
         {
            standing = (byte)(standing + 1);
         }
         bit <<= 1;
      }
      // A clear lane on a first ball sets strikeFlag, which finishGame reads to end the frame.
      if ((standing == 0) && (!this.playerStates[currentPlayer].midFrame))
         this.playerStates[currentPlayer].strikeFlag = true;
      else if (standing == 0)
         this.misses += 1;

      // Masks carry over within a frame, so this is the frame's cumulative total; applyRoll
      // subtracts the first ball for second-ball slots.
      applyRoll(this.playerStates[currentPlayer], (byte)(10 - standing));
      if (standing == 0)
      {
         if (currentPlayer == 0)
         {
            // Runs after applyRoll, so rollCount is already advanced. Counter 3 is bumped for a
            // first-ball clear, or for a clear on the extra ball after two strikes or a spare in
            // the last frame; counter 2 for other clears. The flag is true only for player 0.
            if ((!this.playerStates[currentPlayer].midFrame) || ((player(currentPlayer()).rollCount == this.frameLimit * 2 + 1) && (player(currentPlayer()).strikeCount > 1)) || ((player(currentPlayer()).rollCount == this.frameLimit * 2 + 1) && (player(currentPlayer()).rolls[(this.frameLimit * 2 - 1)] != 0) && (player(currentPlayer()).rolls[(this.frameLimit * 2 - 2)] + player(currentPlayer()).rolls[(this.frameLimit * 2 - 1)] == 10)))
               GameSession.bumpCounter(GameCanvas.session.scoreBoard, 3, true);
            else
               GameSession.bumpCounter(GameCanvas.session.scoreBoard, 2, true);

         } else if ((!this.playerStates[currentPlayer].midFrame) || ((player(currentPlayer()).rollCount == this.frameLimit * 2 + 1) && (player(currentPlayer()).strikeCount > 1)) || ((player(currentPlayer()).rollCount == this.frameLimit * 2 + 1) && (player(currentPlayer()).rolls[(this.frameLimit * 2 - 1)] != 0) && (player(currentPlayer()).rolls[(this.frameLimit * 2 - 2)] + player(currentPlayer()).rolls[(this.frameLimit * 2 - 1)] == 10)))
            GameSession.bumpCounter(GameCanvas.session.scoreBoard, 3, false);
         else
            GameSession.bumpCounter(GameCanvas.session.scoreBoard, 2, false);

      }
   }

   /**
    * rolls holds two slots per frame plus one final bonus slot; a strike skips its second slot.
    * frameScores holds cumulative totals, with -1 on a strike frame still awaiting its bonus.
    * strikeCount counts unresolved strikes in a row and never exceeds 2 on return. Returns true
    * when the ball ends the turn.
    */
   private boolean applyRoll(SaveState playerState, byte pins)
   {
      int level = playerState.rollCount;
      boolean spare = playerState.spare;
      int[] counters = playerState.frameScores;
      byte[] rolls = playerState.rolls;
      int strikeCount = playerState.strikeCount;
      boolean strike = playerState.strike;
      boolean tripleStrike = false;

      boolean turnDone = false;

      // All frames before the last, plus the last frame's first ball.
      if (level <= this.frameLimit * 2 - 2)
      {
         if (level % 2 == 0)
         {
            rolls[level] = pins;
            if (spare)
            {
               // A pending spare gets this first ball added to its total. Example: 6 then 4 leaves
               // frameScores[0] = 10; a following 3 makes it 13.
               counters[(level / 2 - 1)] += rolls[level];

               spare = false;
            }
            if (pins != 10)
            {
               // Two pending strikes followed by a non-strike resolve the older one. Example:
               // strike, strike, then 7: frameScores[0] = 20 + 7 = 27 and strikeCount drops to 1;
               // a second-ball total of 9 later gives 46, then 55.
               if (strikeCount == 2)
               {
                  if (level / 2 - 2 == 0)
                     counters[(level / 2 - 2)] = (20 + pins);
                  else
                     counters[(level / 2 - 2)] = (counters[(level / 2 - 3)] + 20 + pins);

                  strikeCount--;
               }

               // The last frame's first ball leaves its total pending until the bonus logic below
               // fills it.
               if (level == this.frameLimit * 2 - 2)
                  counters[(level / 2)] = -1;

               level++;
            }
            else
            {
               // A third strike in a row resolves the frame two back at 30, and strikeCount
               // returns to 2.
               strikeCount++;
               if (strikeCount == 3)
               {
                  tripleStrike = true;
                  if (level / 2 - 2 == 0)
                     counters[(level / 2 - 2)] = (30);
                  else
                     counters[(level / 2 - 2)] = (counters[(level / 2 - 3)] + 30);

                  strikeCount--;
               }

               strike = true;

               // Marks this strike frame pending, which computeScore reads as a provisional 10.
               counters[(level / 2)] = -1;
               // A strike jumps past the unused second slot, except in the last frame, where the
               // next slot holds a bonus ball.
               if (level != this.frameLimit * 2 - 2)
                  level += 2;
               else
               {
                  turnDone = true;
                  level++;
               }
            }
         }
         else
         {
            // pins is cumulative, so the slot stores only what this ball added.
            rolls[level] = ((byte)(pins - rolls[(level - 1)]));
            if (strike)
            {
               // A single pending strike is resolved by this frame's two balls, for example 10 + 9
               // above the previous total.
               if (strikeCount == 1)
               {
                  if (level / 2 - 1 == 0)
                     counters[(level / 2 - 1)] = (10 + pins);
                  else
                     counters[(level / 2 - 1)] = (counters[(level / 2 - 2)] + 10 + pins);

               }

               strikeCount = 0;

               strike = false;
            }
            if (pins == 10)
            {
               spare = true;
            }
            if (level / 2 == 0)
            {
               counters[(level / 2)] = pins;
            }
            else
            {
               counters[(level / 2)] = (counters[(level / 2 - 1)] + pins);
            }
            level++;
         }

         // An empty mask or an even level means the frame is finished.
         if ((this.pinMasks[currentPlayer] == 0) || (level % 2 == 0))
        {
            turnDone = true;
        }

      }
      else if (level == this.frameLimit * 2 - 1)
      {
         // Second slot of the last frame after a first-ball strike: this ball scores alone, not
         // cumulatively. These lines read frameScores[frameLimit - 3], so frameLimit must be at
         // least 3.
         if (rolls[(this.frameLimit * 2 - 2)] == 10)
         {
            rolls[level] = pins;
            if (pins == 10)
            {
               strikeCount++;
               if (strikeCount == 3)
               {
                  tripleStrike = true;

                  counters[(this.frameLimit - 2)] = (counters[(this.frameLimit - 3)] + 30);

                  strikeCount--;
               }
               strike = true;
            }
            else
            {
               // Two pending strikes resolve the ninth-from-ten frame as 20 plus this ball.
               if (strikeCount == 2)
               {
                  counters[(this.frameLimit - 2)] = (counters[(this.frameLimit - 3)] + 20 + pins);

                  strikeCount--;
               }

               level++;
            }
         }
         else
         {
            // The last frame began without a strike, so this is the second ball of a normal pair.
            rolls[level] = ((byte)(pins - rolls[(level - 1)]));
            if (strike)
            {
               if (strikeCount == 1)
               {
                  counters[(this.frameLimit - 2)] = (counters[(this.frameLimit - 3)] + 10 + pins);
               }

               strikeCount = 0;

               strike = false;
            }
            // An open last frame completes the card: the level skips the bonus slot and the final
            // total is copied to frameScores[frameLimit].
            if (pins != 10)
            {
               counters[(this.frameLimit - 1)] = (counters[(this.frameLimit - 2)] + pins);
               level += 2;
               counters[this.frameLimit] = counters[(this.frameLimit - 1)];
               turnDone = true;
            }
         }
         // A strike or spare here grants the third ball; the level moves to 2 * frameLimit.
         if (pins == 10)
         {
            level++;
            turnDone = true;
         }
      }
      else if (level == this.frameLimit * 2)
      {
         // After a strike then a non-strike, the pins carried over, so the bonus ball is measured
         // against the second ball.
         if ((rolls[(level - 2)] == 10) && (rolls[(level - 1)] != 10))
         {
            rolls[level] = ((byte)(pins - rolls[(level - 1)]));
         }
         else
         {
            rolls[level] = pins;
         }
         if (pins == 10)
         {
            strikeCount++;
            if (strikeCount == 3)
            {
               tripleStrike = true;

               strikeCount--;
            }
         }
         // Sums the last frame's three slots on top of the previous frame's total.
         counters[(this.frameLimit - 1)] = (counters[(this.frameLimit - 2)] + rolls[(level - 2)] + rolls[(level - 1)] + rolls[level]);

         strikeCount--;
         strike = false;
         level++;
         turnDone = true;

         counters[this.frameLimit] = counters[(this.frameLimit - 1)];
      } else if (level == this.frameLimit * 2 + 1)
      {
         // Any ball past the card only re-copies the final total.
         strikeCount = 0;
         turnDone = true;

         counters[this.frameLimit] = counters[(this.frameLimit - 1)];
      }

      // Locals are written back only here, so every branch above works on copies.
      playerState.rollCount = level;
      playerState.spare = spare;
      playerState.strikeCount = strikeCount;
      playerState.strike = strike;
      playerState.tripleStrike = tripleStrike;

      playerState.total = computeScore(playerState);
      return turnDone;
   }

   /**
    * frameScores[10] is set to -1 first, and the loop that follows clears only indices 0 to 9, so
    * it stays -1. rolls has 21 slots, so frameLimit can be at most 10.
    */
   private static void resetPlayerState(SaveState playerState)
   {
      playerState.rollCount = 0;
      playerState.spare = false;
      playerState.strike = false;
      playerState.strikeCount = 0;
      playerState.frameScores[10] = -1;
      playerState.duration = 0;
      for (int i = 0; i < 10; i++)
         playerState.frameScores[i] = 0;

      for (int i = 0; i < 21; i++)
         playerState.rolls[i] = 0;
      playerState.midFrame = false;
      playerState.strikeFlag = false;
      playerState.tripleStrike = false;
      playerState.tenthFrameStep = 0;
      playerState.scrollFrame = 0;
      playerState.scrolled = false;
      playerState.total = 0;
      playerState.tieScore = 0;

      playerState.tiePins = 0;
   }

   /**
    * Resets turn and frame state but not the score cards; resetGame clears those.
    */
   public final void setupGame(int frameLimit, int playerCount)
   {
      this.frameLimit = (byte)frameLimit;

      this.playerCount = (byte)playerCount;

      // Makes the second seat human; callers that want a computer opponent must set it again
      // afterwards.
      this.computerFlags[1] = 0;
      this.gameOver = false;

      this.turnEnded = false;

      currentPlayer = 0;

      this.pinMasks[currentPlayer] = this.rackMask;

      for (int i = 0; i < 2; i++)
         this.frames[i] = 0;
      this.misses = 0;
   }

   /**
    * Loads one asset group per action code, drawing on the per-player characters, outfits and
    * balls and on venue. A code with no case only runs the collection below.
    */
   public final void loadAssets(GameResources resources, int action) {
      switch (action)
      {

        case 3:

           BoardScene.instance.setupPiece(this.characters[0], this.outfits[0], 0);

           break;

        case 5:

           BoardScene.instance.setupPiece(this.characters[1], this.outfits[1], 1);

           break;

        case 0:

           BoardScene.instance.initScene(true);

           BoardScene.instance.updateViewport();

           break;

        case 7:

           resources.loadModel();

           BoardScene.instance.loadPin();

           break;

        case 4:

           BoardScene.instance.setupTile(0, this.balls[0]);

           break;

        case 6:

           BoardScene.instance.setupTile(1, this.balls[1]);

           break;

        case 1:

          resources.selectVenue(this.venue);

          break;

        case 8:

            if (!GameCanvas.fullScreenFlag)

               resources.loadImages();

           break;

      }

      // Runs after every action, so each loading step is followed by a garbage-collection request.
      System.gc();

   }

   /**
    * Plays out the rest of the game with random balls, looping updateScore and finishGame until
    * finishGame sets gameOver.
    */
   public final void endMatch() {
      while (this.gameOver == false)
      {
         // A ball taken mid-frame reuses the current mask instead of drawing a new one, so it adds
         // no pins beyond the first ball's.
         if (!this.playerStates[currentPlayer].midFrame)
            recordShot(randomPins(0));
         updateScore();
         finishGame();
      }
   }

   /**
    * Each of the ten bits is set, that is the pin is left standing, when the draw masked to
    * non-negative exceeds 3.
    */
   private static int randomPins(int seed) {
      int mask = 0;
      for (int pin = 0; pin < 10; pin++)
      {
         int roll = (TrigMath.randomBelow(10) & 0x7FFFFFFF);

         if (roll > 3) {

            mask += (1 << pin);

         }

      }

      return mask;

   }

   /**
    * Running total for display. The latest cumulative total is used, but a pending strike or spare
    * counts as 10, 20 or 30 above the last settled total.
    */
   private int computeScore(SaveState card)
   {
      int score = 0;
      if (card.rollCount >= 2)
      {
         // Before the last frame's third ball, the total is the previous frame plus the two balls
         // already thrown.
         if (card.rollCount == this.frameLimit * 2)
            score = card.frameScores[(card.rollCount / 2 - 2)] + card.rolls[(card.rollCount - 1)] + card.rolls[(card.rollCount - 2)];
         else
            score = card.frameScores[(card.rollCount / 2 - 1)];

         // Example: strike then 7 gives rollCount 3 with frameScores[0] = -1, so 10, plus 7 here
         // as the strike's bonus, plus 7 again below as the open ball, which is 24. Two strikes
         // (rollCount 4) show 30.
         if ((card.rollCount < this.frameLimit * 2) && ((card.frameScores[(card.rollCount / 2 - 1)] == -1) || (card.spare)))
         {
            score = 10;
            if (card.rollCount >= 4)
            {
               if (card.frameScores[(card.rollCount / 2 - 2)] == -1)
               {
                  score += 20;
                  if (card.rollCount >= 6)
                     score = 30 + card.frameScores[(card.rollCount / 2 - 3)];
               }
               else
               {
                  score = 10 + card.frameScores[(card.rollCount / 2 - 2)];
               }
            }

            if (card.rollCount % 2 != 0)
               score += card.rolls[(card.rollCount - 1)];
         }
         // An odd count means a first ball whose frame total isn't stored yet, so that ball is
         // added.
         if ((card.rollCount % 2 != 0) && (card.rollCount != this.frameLimit * 2 + 1))
         {
            score += card.rolls[(card.rollCount - 1)];
         }
      }
      else if (card.rollCount == 1)
      {
         score = card.rolls[0];
      }
      return score;
   }

   /**
    * Restores the cards and turn state; frameLimit and playerCount are left as set.
    */
   public final void resetGame()
   {
      for (int i = 0; i < 2; i++)
         this.frames[i] = 0;
      currentPlayer = 0;
      this.pinMasks[currentPlayer] = this.rackMask;
      for (int i = 0; i < 2; i++)
         resetPlayerState(this.playerStates[i]);
      this.lastFrame = -1;

      this.gameOver = false;
   }

   // A practice round is one ball at a preset leave: the current card waits for its second ball.
   public final void resetPractice()
   {
      this.playerStates[currentPlayer].midFrame = true;
   }

   /**
    * Order matters: scoring reads midFrame before finishGame toggles it.
    */
   public final void tick()
   {
      updateScore();
      finishGame();
   }

   /**
    * Moves to the next player for the tie-break. It returns false and sets turnEnded after the
    * last player, wrapping back to 0; otherwise it gives the new player all ten bits set (1023).
    */
   public final boolean finishMatch()
   {
      boolean hasNext = true;
      currentPlayer += 1;
      if (currentPlayer > this.playerCount - 1)
      {
         currentPlayer = 0;
         hasNext = false;

         this.turnEnded = true;
      }
      else
      {
         this.pinMasks[currentPlayer] = 1023;

      }
      return hasNext;
   }
   /**
    * Scores one tie-break ball as 10 minus the set bits in mask and adds it to tieScore, outside
    * the normal card.
    */
   public final void recordTieShot(int mask) {
      int bit = 1;
      byte standing = 0;
      this.playerStates[currentPlayer].tiePins = 0;
      for (int pin = 0; pin < 10; pin++)
      {
         if ((mask & bit) >> pin == 1)
         {
            standing = (byte)(standing + 1);
         }
         bit <<= 1;
      }
      this.playerStates[currentPlayer].tiePins = (10 - standing);

      this.playerStates[currentPlayer].tieScore += this.playerStates[currentPlayer].tiePins;

   }

   /**
    * Simulates random balls until the current frame index differs from its starting value.
    */
   public final void playTurnUntilChange()
   {
      byte startFrame = this.frames[currentPlayer];
      // The frame is re-read for whichever player is current, so after a handover the loop keeps
      // playing while the next player's index still equals startFrame.
      for (byte frame = this.frames[currentPlayer]; startFrame == frame; frame = this.frames[currentPlayer])
      {
         if (!this.playerStates[currentPlayer].midFrame)
         {
            recordShot(randomPins(0));
         }
         updateScore();
         finishGame();
      }
   }
}
