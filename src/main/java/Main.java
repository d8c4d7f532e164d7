/*
 * MIDlet entry point: the constructor builds a GameCanvas, shows it on this MIDlet's Display and
 * starts it; of the lifecycle callbacks, only destroyApp does anything, reporting destruction.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {

    Display display;
    GameCanvas screen;

    public Main() {
        display = Display.getDisplay(this);
        screen = new GameCanvas(this);
        display.setCurrent(screen);
        screen.start();

    }

    public final void startApp() {
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

}
