/*
 * Draws an editable text field from tiled images and, when activated, hands its label to
 * MainMIDlet's shared TextBox, whose OK command writes the edited text back into label. paint
 * records left and top, so handlePointer only hits the right area after at least one paint.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class TextButton
{
    public static byte[] lineHeight = {15};
    
    private static int drawText(Graphics g, String text, int x, int y, int px, int py, int pw, int ph)
    {
        return TextRenderer.drawStringClipped(g, text, x, y, px, py, pw, ph);
    }
    
    private static void applyLayout(int palette, int fontSet)
    {
        TextRenderer.setFontImage(palette, fontSet);
    }
    
    public String label;
    public boolean focused;
    public int width;
    public int height;
    public int left;
    public int top;
    
    public TextButton(String label, int width)
    {
        this.width = width;
        // The height comes from the unfocused tile image 4.
        this.height = TextRenderer.images[4].getHeight();
        this.label = label;
    }
    
    public final void paint(Graphics g, int x, int y)
    {
        ImageTiler.drawHorizontalTiles(g, x, y, width, focused ? 5 : 4);
        applyLayout(0, focused ? 7 : 6);
        // The label is inset 9 px on each side, so its clip width is width - 18. With height 30
        // and line height 15 the text top sits at y + 7.
        drawText(g, label, x + 9, y + ((height - lineHeight[0]) / 2), x + 9, y, width - 18, height);
        
        left = x;
        top = y;
    }
    
    private void onActivate()
    {
        openEditor(label, 0);
    }
    
    /**
     * The editor allows up to 2048 characters and has an empty title. It is made current right
     * after it is built.
     */
    private void openEditor(String text, int constraints)
    {
        MainMIDlet.instance.openTextBox("", text, 2048, constraints, this);
        Display.getDisplay(MainMIDlet.instance).setCurrent(MainMIDlet.instance.editBox);
    }
    
    public final void onKey(int key)
    {
        // Keys 10 to 19 and key 5 open the editor, but only while the button has focus.
        if (((key >= 10) && (key <= 19)) || (key == 5))
        {
            if (focused)
            {
                onActivate();
            }
        }
    }
    
    public final void handlePointer()
    {
        // A first tap inside focuses the button and a second tap opens the editor. Any tap outside
        // removes focus.
        if ((TextRenderer.instance.cursorX >= left) && (TextRenderer.instance.cursorX < (left + width)) && (TextRenderer.instance.cursorY >= top) && (TextRenderer.instance.cursorY < (top + height)))
        {
            if (!focused)
            {
                focused = true;
            }
            else
            {
                onActivate();
            }
            
            return;
        }
        
        focused = false;
    }
}
