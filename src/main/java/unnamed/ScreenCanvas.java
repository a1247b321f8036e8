/*
 * Full-screen Nokia canvas that reports a fixed 320 by 480 size, whatever the device, and paints
 * nothing.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public class ScreenCanvas extends FullCanvas{
    
    public int getHeight(){
        return 480;
    }
    public int getWidth(){
        return 320;
    }
    /**
     * Empty, so the screen stays unpainted.
     */
    public void paint(Graphics g){
    }
}
