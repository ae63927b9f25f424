/*
 * Serves as the MIDlet entry point. It first runs the start sequence through VservManager, and
 * once VservManager.startMainApp is set it creates the AppRuntime screen and shows it. It also
 * owns one shared TextBox for editing a TextButton's label. openTextBox builds the box, the caller
 * makes it current, and commandAction writes the OK result back and returns the display to
 * mainScreen. instance is assigned only in constructorMainApp, so that must run before any
 * TextButton opens the editor.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

public class MainMIDlet extends MIDlet implements CommandListener
{
    private AppRuntime mainScreen;
    private Display display;
    public static MainMIDlet instance;
    public TextButton currentTarget;
    public TextBox editBox;
    static MIDlet vservMidlet;
    
    public static Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);
    public static Command okCommand = new Command("OK", Command.OK, 1);
    public static Command backCommand = new Command("Back", Command.BACK, 1);
    public static Command takeShotCommand = new Command("Take shot", Command.OK, 1);
    
    /**
     * Detaches and drops any previous box and requests garbage collection before allocating the
     * next, so only one editor is held at a time. The box is not shown here; the caller makes it
     * current.
     */
    public final void openTextBox(String title, String text, int max, int constraints, TextButton owner)
    {
        if (editBox != null)
        {
            editBox.setCommandListener(null);
            editBox = null;
        }
        System.gc();
        editBox = new TextBox(title, text, max, constraints);
        editBox.addCommand(cancelCommand);
        editBox.addCommand(okCommand);
        editBox.setCommandListener(this);
        
        // This is the button whose label receives the text when OK is chosen.
        currentTarget = owner;
    }
    
    /**
     * Every handled command makes mainScreen current and calls AppRuntime.show. If any exception
     * occurs, such as OK with currentTarget null, the catch shows mainScreen without calling
     * AppRuntime.show.
     */
    public void commandAction(Command command, Displayable displayable)
    {
        try
        {
            if (command == cancelCommand)
            {
                display = Display.getDisplay(this);
                display.setCurrent(mainScreen);
                
                AppRuntime.show();
            }
            else if (command == okCommand)
            {
                TextRenderer.showText(editBox.getString());
                
                currentTarget.label = editBox.getString();
                
                editBox.setCommandListener(null);
                editBox = null;
                
                display = Display.getDisplay(this);
                display.setCurrent(mainScreen);
                
                AppRuntime.show();
            }
            else if (command == backCommand)
            {
                display = Display.getDisplay(this);
                display.setCurrent(mainScreen);
                
                AppRuntime.show();
                
                // The state change runs only after mainScreen is current again.
                StateManager.goBack();
            }
            else if (command == takeShotCommand)
            {
                display = Display.getDisplay(this);
                display.setCurrent(mainScreen);
                
                AppRuntime.show();
                
                // The shot command is delivered as key 5, which ResultScreen and AnimationScreen
                // both act on as their forward key.
                StateManager.dispatchKey(5);
            }
        }
        catch (Exception e)
        {
            display = Display.getDisplay(this);
            display.setCurrent(mainScreen);
        }
    }

    public MainMIDlet()
    {
    }
    
    public void constructorMainApp()
    {
        instance = this;
    }

    public void destroyApp(boolean unconditional)
    {
    }

    public void pauseApp()
    {
        // Pauses are ignored until the main app has started, because mainScreen is only created by
        // startMainApp.
        if(!VservManager.startMainApp)
        	return;
        pauseMainApp();
    }

    public void startMainApp()
    {
        // A null display marks the first start, so the screen is created and started once. Later
        // calls only make it current and show it again.
        if (display == null)
        {
            display = Display.getDisplay(this);
            mainScreen = new AppRuntime(this, display);
            display.setCurrent(mainScreen);
            mainScreen.start();
        }
        else
        {
            if (mainScreen != null)
            {
                display = Display.getDisplay(this);
                display.setCurrent(mainScreen);
                
                AppRuntime.show();
            }
        }
    }
    
    public void pauseMainApp()
    {
        // The local copy is null-checked so the pause is skipped when no screen was ever created.
        AppRuntime mainScreenCopy = mainScreen;
        if (mainScreenCopy != null)
        {
            AppRuntime.pause();
        }
    }
    
    static boolean isStartInstanceRunning;
    static Hashtable configHashTable;
    protected void startApp() {
    	/*To show the Application start the main Midlet*/
    		
    	if (VservManager.startMainApp)
		{			
    		startMainApp();
    		return;
		}
        /* Run the ad start sequence only once */
        
        if (isStartInstanceRunning)
		{
			return;
		}
		isStartInstanceRunning = true;
		configHashTable=new Hashtable();
        configHashTable.put("staticAdOnlyOnFailure", "false");
		configHashTable.put("staticAdTemplate", "staticAd_start.txt");
		configHashTable.put("zoneId", "YOUR_ZONE_ID");	
		configHashTable.put("viewMandatory", "true");	
		configHashTable.put("staticAdPosition", "0");
		configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
		configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
		configHashTable.put("showAds", "true");
		/*To show start Ads*/
		new VservManager(this, configHashTable).showAtStart();
    	

    }
    
    
}
