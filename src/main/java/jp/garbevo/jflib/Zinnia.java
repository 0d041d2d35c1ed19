/*
 * Loads a platform-specific native adapter library when the class is initialized. It exposes one
 * native call that takes image dimensions, a pixel array and a text string, and returns a Word
 * holding a string value and a score.
 */
package jp.garbevo.jflib;

import java.io.File;

public class Zinnia {

	public static class Word {

		public String value() {
			return m_value;
		}

		public double score() {
			return m_score;
		}

		private Word(String _value, double _score) {
			m_value = _value;
			m_score = _score;
		}

		private final String m_value;
		private final double m_score;
	}

	public static Zinnia create() {
		return new Zinnia();
	}


	private static enum OS {
		Windows,
		Linux,
		Mac
	}

	private static boolean isX86architecture(){
		// JVMのビット数を確認する
		String architecture = System.getProperty("sun.arch.data.model");
		if (architecture != null) {
			architecture = architecture.trim();
			if (architecture.length() > 0 && "32".equals(architecture)) {
				return true;
			}
		}

		// This is reached when the data-model property is missing or is not "32". An os.arch
		// ending in 86, such as x86, counts as 32-bit, while amd64 does not.
		architecture = System.getProperty("os.arch");
		return architecture.endsWith("86");
	}

	static {
		// Linux and Windows load the library from the JVM working directory, so the library file
		// must sit there; on Mac the path is fixed.
		File path = new File(System.getProperty("user.dir"));

		String osName = System.getProperty("os.name");
		String[] osNameWords = osName.split(" ");

		// Only the first word of os.name is used, and it must match a constant exactly. A name
		// such as "Windows 10" maps to Windows, while any first word that does not match makes
		// valueOf throw, so class initialization fails.
		OS os = OS.valueOf(osNameWords[0]);
		switch(os){
		case Linux:
			System.load(path + File.separator + "libadapter.so");
			break;

		case Mac:
			System.load("/Library/SKIT/lib/libadapter.dylib");
			break;

		case Windows:
			if(isX86architecture()){
				System.load(path + File.separator + "libadapter.dll");
			}else{
				System.load(path + File.separator + "libadapter64.dll");
			}
			break;

		default:
			System.out.println("Unsupported OS");
		}
	}


	public native Word retrunWord(int _width, int _height, int[] _pixels, String _text);

	private Zinnia() {}

}
