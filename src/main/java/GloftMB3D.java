/*
 * MIDlet entry point: the first startApp creates the GameCanvas, shows it and runs it on its own
 * thread, and later calls only resume it. Pause and destroy pass on to the canvas and the sound
 * session.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GloftMB3D extends MIDlet {

	static GameCanvas gameCanvas = null;

	GloftMB3D midlet = this;

	static Display display = null;


	public void startApp() {
		try {
			if (display == null) {
				display = Display.getDisplay( this );
			}

			if (gameCanvas == null) {
				gameCanvas = new GameCanvas(midlet);
				display.setCurrent(gameCanvas);

				new Thread(gameCanvas).start();
			} else {
				GameCanvas.resumeGame();
			}

		} catch (Exception e) {
			// startup errors are ignored
		}
	}

	public void pauseApp() {

		gameCanvas.pauseGame();

	}

	public void destroyApp(boolean unconditional) {

		GameCanvas.session.stopAllSounds();
		GameCanvas.session.releaseResources();
		notifyDestroyed();
	}

}
