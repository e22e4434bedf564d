/*
 * Drives an engine object through a JIDLObject subclass, then a drawing area through a JIDLCanvas
 * subclass. For the object, it creates the engine side, listens for its output, sets and reads a
 * variable, runs a command, calls a function on an array, and then destroys it. For the canvas, it
 * first shows it in a Frame and only then creates its engine object. It then sends it a mouse
 * press on the event thread and destroys it.
 */
import com.ralvivio.javaidl.JIDLArray;
import com.ralvivio.javaidl.JIDLCanvas;
import com.ralvivio.javaidl.JIDLConst;
import com.ralvivio.javaidl.JIDLInteger;
import com.ralvivio.javaidl.JIDLObject;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.MouseEvent;

/**
 * A program that drives the engine through its own JIDLObject and JIDLCanvas subclasses.
 */
public class JavaIdlExample {

	/** The program's wrapper of an engine object. */
	static class Analysis extends JIDLObject {
		Analysis() {
			// The second argument, "", names the in-process session rather than a named process.
			super("IDL_ANALYSIS", "");
		}
	}

	/** The program's canvas the engine draws into. */
	static class Plot extends JIDLCanvas {
		Plot() {
			super("IDL_PLOT", "");
		}
	}

	public static void main(String[] args) throws Exception {
		Analysis analysis = new Analysis();
		analysis.createObject();
		System.out.println("created: " + analysis);
		// The listener is added after createObject, and the PRINT below sends its text to it.
		analysis.addIDLOutputListener((source, text) -> System.out.println("engine output: " + text));

		analysis.setIDLVariable("threshold", new JIDLInteger(42));
		System.out.println("threshold = " + analysis.getIDLVariable("threshold"));

		analysis.executeString("PRINT, 'hello from', 'the engine'");

		// One argument is passed, with one flag per argument in the int array.
		Object count = analysis.callFunction("N_ELEMENTS", 1,
				new Object[] { new JIDLArray(new double[] { 1.5, 2.5, 3.5 }) },
				new int[] { JIDLConst.PARMFLAG_CONST }, 0);
		System.out.println("N_ELEMENTS = " + count);

		analysis.destroyObject();
		System.out.println("destroyed: " + analysis);

		Plot plot = new Plot();
		plot.setSize(320, 240);
		Frame frame = new Frame("javaidl example");
		frame.add(plot);
		frame.pack();
		frame.setVisible(true);
		// An empty invokeAndWait returns only after the events queued by showing the frame are
		// handled, so the canvas has its native window before createObject.
		EventQueue.invokeAndWait(() -> { });
		plot.addIDLOutputListener((source, text) -> System.out.println("canvas engine output: " + text));
		plot.createObject();
		System.out.println("created: " + plot);
		Thread.sleep(500); // the engine's expose comes with the canvas's next paint
		// AWT components expect events on the event thread, so dispatchEvent runs there.
		EventQueue.invokeAndWait(() -> plot.dispatchEvent(new MouseEvent(plot, MouseEvent.MOUSE_PRESSED,
				System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK, 40, 30, 1, false, MouseEvent.BUTTON1)));
		// Waits until the press has been handled before the engine object goes away.
		EventQueue.invokeAndWait(() -> { });
		plot.destroyObject();
		System.out.println("destroyed: " + plot);
		frame.dispose();
	}
}
