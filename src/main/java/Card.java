/*
 * Holds one card's suit and rank and paints it at a given position. While flipped is 0 it shows a
 * blue face-down panel; otherwise it shows its rank symbol in two corners and its suit image in
 * the centre. The suit picks both the image from the array the caller passes in and the colour.
 * Ranks 2 to 10 show their number, 11 to 13 show J, Q and K, and both 1 and 14 show A.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Card
{
  public int width, height;
  public int suit,number;
  public int suggested;
  public int flipped;
  Image mySymbolImages[];

  String symbol;

  public Card(int width, int height, int suit, int number,Image mySymbolImages[])
  {
    this.width=width;
    this.height=height;
    this.suit=suit;
    this.number=number;
    suggested=0;
    this.mySymbolImages=mySymbolImages;
    

    if (number>=2 && number<=10)
    { symbol=number+""; } 
      else
    if (number==11)
    { symbol="J"; }
     else 
    if (number==12)
    { symbol="Q"; }
     else 
    if (number==13)
    { symbol="K"; }
     else 
    if (number==14 || number==1)
    { symbol="A"; }

    flipped=0;
  }

  public void drawCard(Graphics offScreengg, int cardx, int cardy)
  {
    offScreengg.setColor(255,255,255);
    offScreengg.fillRect(cardx,cardy,width,height);

    // A value of 1 draws a red bar two pixels below the card.
    if (suggested==1)
    {
      offScreengg.setColor(255,0,0);
      offScreengg.fillRect(cardx,cardy+height+2,width,2);
    };

    if (flipped==0)
    {
      offScreengg.setColor(0,0,255);
      offScreengg.fillRect(cardx+2,cardy+2,width-4,height-4);
    } else
    {
      // Suits 0 and 1 are drawn red and the rest black.
      if (suit<=1)
      {
        offScreengg.setColor(255,0,0);
      } else
      {
        offScreengg.setColor(0,0,0);
      }
      offScreengg.drawString(symbol,cardx+1,cardy+1,0);
      offScreengg.drawString(symbol,cardx+width-1-Font.getDefaultFont().stringWidth(symbol),cardy+height-1-Font.getDefaultFont().getHeight(),0);
      offScreengg.drawImage(mySymbolImages[suit],cardx+width/2-9,cardy+height/2-9,0);
    }
  }
}
