import com.ralvivio.javaidl.JIDLArray;
import com.ralvivio.javaidl.JIDLConst;
import com.ralvivio.javaidl.JIDLInteger;
import com.ralvivio.javaidl.JIDLObject;

/**
 * A program that drives the engine through its own JIDLObject subclass.
 */
public class JavaIdlExample {

	/** The program's wrapper of an engine object. */
	static class Analysis extends JIDLObject {
		Analysis() {
			super("IDL_ANALYSIS", "");
		}
	}

	public static void main(String[] args) {
		Analysis analysis = new Analysis();
		analysis.createObject();
		System.out.println("created: " + analysis);
		analysis.addIDLOutputListener((source, text) -> System.out.println("engine output: " + text));

		analysis.setIDLVariable("threshold", new JIDLInteger(42));
		System.out.println("threshold = " + analysis.getIDLVariable("threshold"));

		analysis.executeString("PRINT, 'hello from', 'the engine'");

		Object count = analysis.callFunction("N_ELEMENTS", 1,
				new Object[] { new JIDLArray(new double[] { 1.5, 2.5, 3.5 }) },
				new int[] { JIDLConst.PARMFLAG_CONST }, 0);
		System.out.println("N_ELEMENTS = " + count);

		analysis.destroyObject();
		System.out.println("destroyed: " + analysis);
	}
}
