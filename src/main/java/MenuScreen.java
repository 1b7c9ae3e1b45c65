/*
 * Start menu shown first: draws a logo centered on the screen, or a blue fallback with a message
 * when it failed to load, and offers exit, help and start commands. It registers itself in
 * Shared.menu so the game's Exit command can return here. Starting reuses one DurakCanvas and
 * deals a fresh game each time.
 */
import com.hellomoto.fullscreen.FullCn;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen extends FullCn implements CommandListener {

	private Command exitCommand;
	private Command helpCommand;
	private Command startCommand;
	private Alert helpAlert;
	private DurakCanvas game;
	private Image logoImage;

	public MenuScreen() {
		
		Shared.menu = this;
												
		helpAlert = new Alert(Texts.helpText);
		helpAlert.setTimeout(Alert.FOREVER);
		helpAlert.setString(Texts.rulesText);
			
		exitCommand = new Command(Texts.exitText, Command.EXIT, 1);
		helpCommand = new Command(Texts.helpText, Command.HELP, 1);
		startCommand = new Command(Texts.startText, Command.SCREEN, 1);
		
		addCommand(exitCommand);	
		addCommand(helpCommand);
		addCommand(startCommand);
		
		this.setCommandListener(this);	

		try {
						
			logoImage = Image.createImage("/durak.png");

		} catch (Exception e) {
			e.printStackTrace();
		}
			
	}
	
	
	protected void paint(Graphics g)
	{
		int x=0; int y=0;
		
		if (logoImage!=null) {
			// x and y stay 0 when the logo is larger than the screen, so it is anchored top-left
			// instead of centered off-screen.
			if (getWidth()>logoImage.getWidth()) x=((getWidth() - logoImage.getWidth())/2);
			if (getHeight()>logoImage.getHeight()) y=((getHeight() - logoImage.getHeight())/2);			
			g.drawImage(logoImage,x,y,Graphics.LEFT|Graphics.TOP);
		}
		else{
		g.setColor(0,0,255);
		g.fillRect(0,0,getWidth(),getHeight());
		g.setColor(0);
		g.drawString("Sorry logo not avaible",((getWidth()-Font.getDefaultFont().stringWidth("Sorry logo not avaible"))/2),getHeight()/2,Graphics.TOP | Graphics.LEFT);
		}
	}
	
	public void commandAction(Command command, Displayable displayable)
	{

		if (command == exitCommand) {
			Shared.midlet.exit();
		}
		
		else if (command == helpCommand) {				    
				Shared.midlet.display.setCurrent(helpAlert);			    	
		}
		
		else if (command == startCommand) {
		 
			// The canvas is created once; newGame resets it, so choosing Start after returning
			// from a game begins a new deal.
			if (game==null) {
				game = new DurakCanvas();						
			}
				Shared.midlet.display.setCurrent(game);
				game.newGame(0);		
		}
	}
}
