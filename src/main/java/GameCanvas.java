/*
 * Plays one-player blackjack against a dealer on a canvas, drawing everything into an off-screen
 * image that paint copies to the screen. An integer state drives the game: -1 is the title, 1
 * betting, 2 dealing, 3 the player's turn, 4 the dealer's turn, and 10 to 14 are results.
 * keyPressed handles betting, hitting and standing on the event thread. run, on its own thread
 * started by the constructor, polls state and performs the timed deal for state 2 and the dealer's
 * play for state 4. Both threads read and write state, money and the hands, and each change is
 * followed by updateOffscreen and repaint.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable
{
  Random myRandom;

  int width,height;
  int boardSize;
  int tileSize;
  int halfTileSize;
  Image offScreenImage;
  Graphics offScreengg;
  Font myFont;
  Image mySuitImages[]=new Image[4];

  int state;

  int debug=1;

  int money;
  int bet;

  /**
   * Shuffled card indices 0 to 51; deck_count is the next one to deal and restarts at 0 on each
   * shuffle.
   */
  int deck[]=new int[52];

  int dealer_cards[]=new int[52];
  int player_cards[]=new int[52];

  /**
   * Rank labels indexed by card%13: 0 is "2" up to 8 as "10", then J, Q, K and A.
   */
  String symbols[]=new String[13];

  int dealer_count;
  int player_count;
  int deck_count;

  int card_height,card_width;

  int showScreen;

  Thread myThread;

  public GameCanvas()
  {
    width=getWidth();
    height=getHeight();

    myRandom=new Random();

    offScreenImage=Image.createImage(width,height);
    offScreengg=offScreenImage.getGraphics();

    myFont=Font.getDefaultFont();

    // Title screen; the first key press leaves it.
    state=-1;

    money=50;
    bet=1;

    offScreengg.setColor(0,20,0);
    offScreengg.fillRect(0,0,width,height);

    try
    {
      mySuitImages[0]=Image.createImage("/diamond.png");
      mySuitImages[1]=Image.createImage("/heart.png");
      mySuitImages[2]=Image.createImage("/club.png");
      mySuitImages[3]=Image.createImage("/spade.png");
    } catch (Exception e) { System.out.println("Error: "+e.toString()); }

    for (int t=0;t<10;t++) { symbols[t]=(t+2)+""; }
    symbols[9]="J";
    symbols[10]="Q";
    symbols[11]="K";
    symbols[12]="A";

    offScreengg.setColor(255,255,255);
    centerText(offScreengg,"Blackjack",10);
    centerText(offScreengg,"www.cardgames.example",23);
    offScreengg.setColor(0,255,255);
    centerText(offScreengg,"Programming By",40);
    centerText(offScreengg,"Jane Sample",40+13);
    offScreengg.setColor(255,255,255);
    centerText(offScreengg,"Copyright 2006",40+43);

    showScreen=1;

    // Cards take half the height less 20 pixels, capped at 90, with a 3:4 width; for example
    // height 208 gives 84 high by 63 wide.
    card_height=height/2-20;
    if (card_height>90) { card_height=90; }
    card_width=(card_height*3)/4;

    repaint();

    myThread=new Thread(this);
    myThread.start();
  }

  private void shuffle_deck()
  {
int deck_temp[]=new int[52];

    for (int t=0;t<52;t++) { deck_temp[t]=t; }
       for (int t=0;t<52;t++)
       {
         // nextInt()%52 ranges from -51 to 51, so negating gives a start slot from 0 to 51, and
         // the probe takes the next unused index, so each of 0 to 51 lands in deck exactly once.
         int card=myRandom.nextInt()%52;
         if (card<0) { card=0-card; };
         // probe forward to the next card not yet dealt into the deck
         while (deck_temp[card]==-1)
         {
           card++;
           if (card>=52) { card=0; }
         };
         deck[t]=card;
         deck_temp[card]=-1;
       };
    deck_count=0;
  }

  private void centerText(Graphics gg, String str, int y)
  { gg.drawString(str,width/2-myFont.stringWidth(str)/2,y,0); }

  // Returns -1 for a blackjack (ace plus a ten-valued card), otherwise the hand's score
  private int calc_score(int player_cards[], int player_count)
  {
    int score;

    // Only the first two cards can make a blackjack: rank 12 is the ace and ranks 8 to 11 are the
    // ten-valued cards.
    if (player_cards[0]%13==12 && (player_cards[1]%13>=8 && player_cards[1]%13<=11)) { return -1; }
    if (player_cards[1]%13==12 && (player_cards[0]%13>=8 && player_cards[0]%13<=11)) { return -1; }

    int values[]=new int[player_count];
int aces;

    for (int t=0;t<player_count;t++)
    {
      int card=player_cards[t]%13;
      // Ranks 9 to 11 are worth 10, rank 12 starts at 11, and any lower rank r is worth r+2, so
      // rank 8 is also 10.
      if (card>=9 && card<=11) { values[t]=10; }
       else
      if (card==12) { values[t]=11; }
       else { values[t]=card+2; }
    }

    boolean change_aces;

    // count aces as 1 one at a time until the hand is no longer bust
    do
    {
change_aces=false;
      score=0;
      aces=0;
      for (int t=0;t<player_count;t++)
      {
        if (values[t]==11) { score+=11; aces++; }
         else { score+=values[t]; }
      }
      // Each pass turns at most one ace into 1. For example A, A, 9 sums to 31, the first ace
      // drops to 1 for 21, and the next pass stops.
      if (score>21 && aces>0)
      {
        for (int t=0;t<player_count;t++)
          if (values[t]==11) { values[t]=1; break; }
        change_aces=true;
      }
    } while (change_aces==true);

    return score;
  }

  public void run()
  {
    while(true)
    {
      try
      {
        // Polls every 200 ms; states other than 2 and 4 are left to keyPressed.
        myThread.sleep(200);
      } catch (Exception e) { System.out.println(e.toString()); }

      if (state==2)
      {
        shuffle_deck();
        // Even steps go to the player and odd ones to the dealer, so the order is player, dealer,
        // player, dealer, with a 500 ms pause after each card.
        for (int t=0;t<4;t++)
        {
          if ((t%2)==0)
          { player_cards[player_count++]=deck[deck_count++]; } 
          else
          { dealer_cards[dealer_count++]=deck[deck_count++]; }

          updateOffscreen();
          repaint();

          try
          {
            myThread.sleep(500);
          } catch (Exception e) { System.out.println(e.toString()); }
        }

        // Moves to the player's turn, 3, unless the blackjack check below sets a result instead.
        state++;

        int score=calc_score(player_cards,player_count);

        // The bet was already taken at the deal, so a push gives back the bet and a player
        // blackjack pays three times it; for example, with bet 2 the money goes from 48 to 54.
        if (score==-1)
        {
          score=calc_score(dealer_cards,dealer_count);
          if (score==-1)
          {
            money+=bet;
            state=14;
          } else
          {
            money+=bet*3;
            state=10;
          }
        }
        updateOffscreen();
        repaint();
      }
        else
      if (state==4)
      {
        // The player cannot be bust here, because a bust goes to state 11 in keyPressed.
        int player_score=calc_score(player_cards,player_count);
        do
        {
          try
          {
            myThread.sleep(500);
          } catch (Exception e) { System.out.println(e.toString()); }
          // A dealer blackjack on the first two cards beats any player total, and a dealer bust
          // pays twice the bet.
          int dealer_score=calc_score(dealer_cards,dealer_count);
          if (dealer_score==-1)
          {
            state=13;
            break;
          } else
          if (dealer_score>21)
          {
            state=12;
            money+=(bet);
            money+=(bet);
            break;
          }
          // The dealer draws below 17 and stands on 17 or more. Equal totals give back the bet, a
          // lower dealer total pays twice the bet, and a higher one keeps it.
          if (dealer_score<17)
          {
            dealer_cards[dealer_count++]=deck[deck_count++];
            updateOffscreen();
            repaint();
          } else
          {
            if (dealer_score==player_score)
            {
              state=14;
              money+=(bet);
              break;
            } else
            if (dealer_score<player_score)
            {
              state=12;
              money+=(bet);
              money+=(bet);
              break;
            } else
            if (dealer_score>player_score)
            {
              state=13;
              break;
            }
          }
        } while (true);
        updateOffscreen();
        repaint();
      }
    }
  }

  /**
   * Paints a card face down, with a white border around a blue panel.
   */
  private void drawCardFlipped(Graphics gg, int x, int y)
  {
    gg.setColor(255,255,255);
    gg.fillRect(x,y,card_width,card_height);
    gg.setColor(0,0,0);
    gg.drawRect(x,y,card_width,card_height);
    gg.setColor(0,0,255);
    gg.fillRect(x+3,y+3,card_width-5,card_height-5);
  }

  private void drawCard(Graphics gg, int x, int y, int cardval)
  {
    // suit and rank are both derived from the 0-51 card index
    int suit=cardval%4;
    cardval=cardval%13;

    gg.setColor(255,255,255);
    gg.fillRect(x,y,card_width,card_height);
    gg.setColor(0,0,0);
    gg.drawRect(x,y,card_width,card_height);
    if (suit<=1)
    {
      gg.setColor(255,0,0);
    } else
    {
      gg.setColor(0,0,0);
    }

    gg.drawString(symbols[cardval],x+3,y+2,0);
    gg.drawString(symbols[cardval],x+card_width-1-myFont.stringWidth(symbols[cardval]),y+card_height-1-myFont.getHeight(),0);
    gg.drawImage(mySuitImages[suit],x+card_width/2-9,y+card_height/2-9,0);
  }

  private void drawDealerCards(Graphics gg)
  {
    int x=2;
    // Dealer cards sit just above the middle and player cards below it. Each card is offset 14
    // pixels, so they overlap and only a left strip of the earlier cards shows.
    int y=height/2-card_height;

    for (int t=0;t<dealer_count;t++)
    {
      // Up to and including the player's turn, only the dealer's first card is face up.
      if (state<=3 && t!=0)
      {
        drawCardFlipped(gg,x,y);
      } else
      {
        drawCard(gg,x,y,dealer_cards[t]);
      }
      x+=14;
    }
  }

  private void drawPlayerCards(Graphics gg)
  {
    int x=2;
    int y=height/2+7;

    for (int t=0;t<player_count;t++)
    {
      drawCard(gg,x,y,player_cards[t]);
      x+=14;
    }
  }

  private void updateOffscreen()
  {
    offScreengg.setColor(0,100,190);
    offScreengg.fillRect(0,0,width,height);

    offScreengg.setColor(255,255,255);
    offScreengg.drawString("Money: "+money,3,2,0);
    offScreengg.drawString("Bet: "+bet,width/2,2,0);

    if (state==1)
    {
      offScreengg.setColor(255,255,0);
      centerText(offScreengg,"Press # to deal",height/2-10);
      centerText(offScreengg,"Press * to bet",height/2+10);
    } else
    {
      drawPlayerCards(offScreengg);
      drawDealerCards(offScreengg);
    }

    // Horizontal centre of the area to the right of the cards; for example width 176 and
    // card_width 63 give 83 + 46 = 129.
    int center=card_width+20+(width-(card_width+20))/2;

    offScreengg.setColor(255,255,0);
    if (state==3)
    {
      offScreengg.drawString("Press # To Hit",center-myFont.stringWidth("Press # To Hit")/2,height/2-card_height/2-10,0);
      offScreengg.drawString("Press 0 To Stay",center-myFont.stringWidth("Press 0 To Stay")/2,height/2-card_height/2+10,0);
    } else
    if (state==10)
    {
      offScreengg.drawString("Black Jack!",center-myFont.stringWidth("Black Jack!")/2,height/2-card_height/2-10,0);
      offScreengg.drawString("You Win!",center-myFont.stringWidth("You Win!")/2,height/2-card_height/2+10,0);
    } else if (state==11)
    {
      offScreengg.drawString("Bust!",center-myFont.stringWidth("Bust!")/2,height/2-card_height/2-10,0);
      offScreengg.drawString("You Lose!",center-myFont.stringWidth("You Lose!")/2,height/2-card_height/2+10,0);
    } else if (state==12)
    {
      // Results 12 to 14 draw a single line on a black box the width of the text.
      offScreengg.setColor(0,0,0);
      offScreengg.fillRect(center-myFont.stringWidth("You Win!")/2,height/2-card_height/2+10,myFont.stringWidth("You Win!"),myFont.getHeight());
      offScreengg.setColor(255,255,0);
      offScreengg.drawString("You Win!",center-myFont.stringWidth("You Win!")/2,height/2-card_height/2+10,0);
    } else if (state==13)
    {
      offScreengg.setColor(0,0,0);
      offScreengg.fillRect(center-myFont.stringWidth("You Lose!")/2,height/2-card_height/2+10,myFont.stringWidth("You Lose!"),myFont.getHeight());
      offScreengg.setColor(255,255,0);
      offScreengg.drawString("You Lose!",center-myFont.stringWidth("You Lose!")/2,height/2-card_height/2+10,0);
    } else if (state==14)
    {
      offScreengg.setColor(0,0,0);
      offScreengg.fillRect(center-myFont.stringWidth("Push!")/2,height/2-card_height/2+10,myFont.stringWidth("Push!"),myFont.getHeight());
      offScreengg.setColor(255,255,0);
      offScreengg.drawString("Push!",center-myFont.stringWidth("Push!")/2,height/2-card_height/2+10,0);
    }
  }

  public void keyPressed(int key_code)
  {
    // Any key on the title screen empties both hands and opens betting.
    if (state<0)
    {
      showScreen=0;

      player_count=0;
      dealer_count=0;
      state=1;
      updateOffscreen();
    } else if (state==1)
    {
      // # deals and takes the bet from money at once.
      if (key_code==KEY_STAR) { bet++; }
      // The bet cycles 1-5 and never exceeds money, so it becomes 0 when money is 0. It is set
      // before # takes it and then holds until the hand is over.
      if (bet>5) { bet=1; }
      if (bet>money) { bet=money; }
      if (key_code==KEY_POUND) { state++; money-=bet; }
    } else if (state==3)
    {
      if (key_code==KEY_POUND)
      {
         // A hit takes the next deck card, and a total over 21 ends the hand as a bust with the
         // bet already gone.
         player_cards[player_count++]=deck[deck_count++];

         int score=calc_score(player_cards,player_count);

         if (score>21) { state=11; }
      }

      if (key_code==KEY_NUM0)
      {
        // 0 stands and moves to state 4, where run plays the dealer's hand.
        state++;
      }
    } else if (state>=10)
    {
     // Any key after a result clears the hands and returns to betting, where the same key then
     // acts, so * raises the bet and # also deals the next hand right away.
     state=1;

      player_count=0;
      dealer_count=0;

      keyPressed(key_code);
    }

    // Redraws after every key, also in states 2 and 4, where keys change nothing.
    updateOffscreen();
    repaint();
  }

  public void paint(Graphics gg)
  {
    // All drawing goes to the off-screen image, so painting only copies whatever either thread
    // drew last.
    gg.drawImage(offScreenImage,0,0,0);
  }


}
