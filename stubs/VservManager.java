import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the ad service's SDK, which no package registry serves. It shows no ad: showAtStart
 * marks the start sequence as done and hands over to the MIDlet, as the SDK does once its start ad
 * has been seen.
 */
public class VservManager
{
    public static boolean startMainApp;

    private final MIDlet midlet;

    public VservManager(MIDlet midlet, Hashtable config)
    {
        this.midlet = midlet;
    }

    public void showAtStart()
    {
        startMainApp = true;
        ((MainMIDlet) midlet).constructorMainApp();
        ((MainMIDlet) midlet).startMainApp();
    }
}
