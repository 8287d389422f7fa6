/*
 * Drives the Blackjack MIDlet end to end through key presses on its GameCanvas, and checks state,
 * money, bet and hands by reading the canvas fields directly. One phone and one midlet serve the
 * whole class, and each test gets a new canvas. Tests that need known cards swap the canvas's
 * Random for one that returns fixed values before # deals. The state changes on its own during the
 * deal and the dealer's turn, so the helpers poll it before asserting. The last test paints a Card
 * into an off-screen image and checks its colours pixel by pixel.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Runs the real MIDlet in MicroEmulator's headless phone and drives its canvas with key codes: 35
 * is #, 42 is * and 48 is 0. Card indexes below are rank indexes: 0 is "2", 8 is "10", 11 is "K"
 * and 12 the ace, plus 13 for another suit.
 */
public class BlackjackTest
{
  /**
   * Static because the phone starts once in startPhone and this same midlet serves every test.
   */
  static Blackjack midlet;
  GameCanvas game;

  @BeforeClass
  public static void startPhone()
  {
    // Loads Blackjack through the system class loader, the one this test uses, so the cast to
    // Blackjack on the next line matches.
    org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "Blackjack"});
    midlet=(Blackjack)org.microemu.MIDletBridge.getCurrentMIDlet();
  }

  @Before
  public void freshGame()
  {
    // startApp keeps the canvas it has, so each test drops it to start a new game.
    midlet.myGameCanvas=null;
    midlet.startApp();
    // Read after startApp, so the field holds the canvas startApp just made.
    game=midlet.myGameCanvas;
  }

  // The shuffle takes these as nextInt() in turn, so they become the deck's first cards: player,
  // dealer, player, dealer, then the draws.
  static Random cards(final int... order)
  {
    return new Random()
    {
      // Counts the values handed out; once the list is used up, every call returns 0.
      int next;
      public int nextInt() { return next<order.length ? order[next++] : 0; }
    };
  }

  // The extra pause covers the moment between the deal's state++ and its blackjack check.
  void waitWhile(int state) throws InterruptedException
  {
    // Polls every 20 ms for at most 500 rounds, about ten seconds, so a stuck state fails the
    // asserts that follow instead of hanging.
    for (int t=0;t<500 && game.state==state;t++) { Thread.sleep(20); }
    Thread.sleep(100);
  }

  void deal(int... order) throws InterruptedException
  {
    // Must be set before # so that the shuffle on that key reads these values.
    game.myRandom=cards(order);
    game.keyPressed(35);
    // Returns once the state leaves 2, whether the hand goes on or ended at the deal.
    waitWhile(2);
  }

  @Test
  public void titleThenBetting()
  {
    // A new canvas starts at -1, and * moves it to betting with 50 money and a bet of 1.
    assertEquals(-1,game.state);
    game.keyPressed(42);
    assertEquals(1,game.state);
    assertEquals(50,game.money);
    assertEquals(1,game.bet);
  }

  @Test
  public void starCyclesTheBetWithinMoney()
  {
    game.keyPressed(48);
    // From 1, each * adds one up to 5 and then wraps back to 1.
    int expected[]={2,3,4,5,1};
    for (int t=0;t<expected.length;t++)
    {
      game.keyPressed(42);
      assertEquals(expected[t],game.bet);
    }
    // Starting from a bet of 1 with money 3, three presses leave the bet at 3, so it is held
    // within the money.
    game.money=3;
    game.keyPressed(42);
    game.keyPressed(42);
    game.keyPressed(42);
    assertEquals(3,game.bet);
    assertEquals(1,game.state);
  }

  @Test
  public void hashDealsTwoCardsEachFromAFullDeck() throws InterruptedException
  {
    game.keyPressed(48);
    // A seeded Random gives a real shuffle, so the check below covers the whole deck.
    game.myRandom=new Random(7);
    game.keyPressed(35);
    assertEquals(2,game.state);
    // The stake leaves the money as soon as # is pressed, while the state is still 2.
    assertEquals(49,game.money);
    waitWhile(2);
    assertEquals(3,game.state);
    // Each of the 52 entries must be a different index from 0 to 51; an index outside that range
    // throws on the seen array.
    boolean seen[]=new boolean[52];
    for (int t=0;t<52;t++)
    {
      assertFalse(seen[game.deck[t]]);
      seen[game.deck[t]]=true;
    }
    assertEquals(2,game.player_count);
    assertEquals(2,game.dealer_count);
    assertEquals(game.deck[0],game.player_cards[0]);
    assertEquals(game.deck[1],game.dealer_cards[0]);
    assertEquals(game.deck[2],game.player_cards[1]);
    assertEquals(game.deck[3],game.dealer_cards[1]);
  }

  @Test
  public void blackjackAtTheDealPaysOrPushes() throws InterruptedException
  {
    game.keyPressed(48);
    // Ace and 10 against 2 and 3: money goes from 50 to 49 at the stake, then to 52, so a
    // blackjack returns three times the bet.
    deal(12,0,8,1);
    assertEquals(10,game.state);
    assertEquals(52,game.money);
    // Index 25 is an ace and 21 a 10, so both sides hold blackjack and the push gives back the 1
    // staked, 51 to 52.
    deal(12,25,8,21);
    assertEquals(14,game.state);
    assertEquals(52,game.money);
  }

  @Test
  public void hitAddsACardAndBustsOver21() throws InterruptedException
  {
    game.keyPressed(48);
    // 10 and J against 2 and 3, then a K makes 30, over 21, so the staked 1 is lost, 50 to 49.
    deal(8,0,9,1,11);
    game.keyPressed(35);
    assertEquals(3,game.player_count);
    assertEquals(11,game.state);
    assertEquals(49,game.money);
    // A,A,9 is 21 once one ace counts as 1.
    deal(12,0,25,1,7);
    game.keyPressed(35);
    assertEquals(3,game.player_count);
    // The state stays 3 after reaching 21, with no automatic stand.
    assertEquals(3,game.state);
  }

  void stay(int state, int dealer_count, int money) throws InterruptedException
  {
    game.keyPressed(48);
    // 0 stands, and the state holds at 4 until the dealer finishes.
    assertEquals(4,game.state);
    waitWhile(4);
    assertEquals(state,game.state);
    assertEquals(dealer_count,game.dealer_count);
    assertEquals(money,game.money);
  }

  @Test
  public void dealerDrawsUnder17AndSettles() throws InterruptedException
  {
    game.keyPressed(48);
    // 19 against 16, which draws a 2 and stands on 18: a win returns twice the bet.
    deal(8,21,7,4,0);
    // 49 after the stake plus 2 gives 51.
    stay(12,3,51);
    // 16 draws a king and busts.
    deal(8,21,7,4,11);
    stay(12,3,52);
    // 17 against 17 stands at once: a push returns the bet.
    deal(8,21,5,18);
    stay(14,2,52);
    // 18 against 19 loses the bet.
    deal(8,21,6,20);
    stay(13,2,51);
    // A dealer's blackjack beats a three-card 21.
    deal(5,12,2,11,8);
    game.keyPressed(35);
    assertEquals(3,game.state);
    stay(13,2,50);
  }

  @Test
  public void keyAfterAResultClearsTheHandsAndHashDealsAtOnce() throws InterruptedException
  {
    game.keyPressed(48);
    deal(8,0,9,1,11);
    game.keyPressed(35);
    assertEquals(11,game.state);
    // A key on a result screen goes back to betting with empty hands and no change in money.
    game.keyPressed(48);
    assertEquals(1,game.state);
    assertEquals(0,game.player_count);
    assertEquals(0,game.dealer_count);
    assertEquals(49,game.money);
    deal(8,0,9,1,11);
    game.keyPressed(35);
    assertEquals(11,game.state);
    // # on a result skips betting and deals at once, taking the stake: 48 to 47.
    game.keyPressed(35);
    assertEquals(2,game.state);
    assertEquals(47,game.money);
    waitWhile(2);
    assertEquals(2,game.player_count);
    assertEquals(2,game.dealer_count);
  }

  @Test
  public void keysWaitDuringTheDealAndTheDealersTurn() throws InterruptedException
  {
    game.keyPressed(48);
    game.myRandom=cards(8,21,7,4,0);
    game.keyPressed(35);
    // The test relies on the deal still running after 600 ms; a # taken as a hit or as a new deal
    // would change the counts or money checked below.
    Thread.sleep(600);
    game.keyPressed(35);
    waitWhile(2);
    assertEquals(49,game.money);
    assertEquals(2,game.player_count);
    assertEquals(2,game.dealer_count);
    game.keyPressed(48);
    // The second 0 comes during the dealer's turn and is ignored; the hand settles as 19 beating
    // 18.
    game.keyPressed(48);
    assertEquals(4,game.state);
    waitWhile(4);
    assertEquals(12,game.state);
    assertEquals(51,game.money);
  }

  @Test
  public void theStakedBetHoldsAndStaysWithinMoney() throws InterruptedException
  {
    game.keyPressed(48);
    game.money=8;
    // Four presses raise the bet from 1 to 5.
    for (int t=0;t<4;t++) { game.keyPressed(42); }
    deal(12,0,8,1);
    assertEquals(10,game.state);
    // 8 less the 5 staked is 3, plus 15 for the blackjack, gives 18.
    assertEquals(18,game.money);
    game.keyPressed(42);
    assertEquals(1,game.bet);
    game.money=1;
    deal(8,0,9,1,11);
    game.keyPressed(35);
    assertEquals(11,game.state);
    game.keyPressed(35);
    // With nothing left, # on the result does not take the money below 0.
    assertEquals(0,game.money);
  }

  @Test
  public void cardDrawsBackFaceAndMark()
  {
    Image image=Image.createImage(40,40);
    Graphics gg=image.getGraphics();
    Card card=new Card(20,30,0,14,game.mySuitImages);
    card.suggested=1;
    // The image is never cleared, so each later draw must cover what the one before left in the 20
    // by 30 area that has() scans.
    card.drawCard(gg,0,0);
    assertEquals(0x0000ff,pixel(image,10,15));
    // (10,32) lies below that scanned area, so this red does not count in the checks that follow.
    assertEquals(0xff0000,pixel(image,10,32));
    card.flipped=1;
    card.drawCard(gg,0,0);
    // Flipped, the card shows red and no blue anywhere in the area, so its face covers the back
    // entirely.
    assertTrue(has(image,0xff0000,20,30));
    assertFalse(has(image,0x0000ff,20,30));
    card=new Card(20,30,2,11,game.mySuitImages);
    card.flipped=1;
    card.drawCard(gg,0,0);
    // The second card shows black and no red, so it paints over the first card's face.
    assertTrue(has(image,0x000000,20,30));
    assertFalse(has(image,0xff0000,20,30));
  }

  static int pixel(Image image, int x, int y)
  {
    int rgb[]=new int[1];
    // Reads one pixel with a scan length of 1; the mask drops the alpha byte so results compare
    // with plain 0xRRGGBB values.
    image.getRGB(rgb,0,1,x,y,1,1);
    return rgb[0]&0xffffff;
  }

  static boolean has(Image image, int colour, int width, int height)
  {
    // Scans from the top-left corner row by row and stops at the first match; if none of the width
    // times height reads match, it returns false.
    for (int y=0;y<height;y++)
      for (int x=0;x<width;x++)
        if (pixel(image,x,y)==colour) { return true; }
    return false;
  }
}
