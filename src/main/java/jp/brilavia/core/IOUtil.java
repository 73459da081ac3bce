/*
 * Runs stream work so that every stream it opens is closed afterwards. A StreamTask subclass
 * registers each Closeable through Using as it opens it and does its work in Task.
 * RunWithException then closes them all in reverse order, ignoring close errors. StreamFunction
 * adds a return value, and ToString and ReadFirstLine use it to read a whole stream, or its first
 * line, as UTF-8.
 */
package jp.brilavia.core;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import jp.brilavia.opengl.UIManager;

/**
 * InputStremとOutputStreamのEdsl:
 */
public class IOUtil {
	public static abstract class StreamTask implements Runnable {
		/**
		 * Kept in registration order. Closing walks it backwards, so wrappers close before the
		 * streams they wrap.
		 */
		private ArrayList<Closeable> used = new ArrayList<Closeable>();

		public StreamTask() {
		}

		public void OnException(Exception e) {
			UIManager.ErrorDialog(e);
		}

		/**
		 * The typed overloads below do the same, but return the argument as its own type so
		 * callers keep it without a cast.
		 */
		public Closeable Using(Closeable closeable) {
			used.add(closeable);
			return closeable;
		}

		public BufferedOutputStream Using(BufferedOutputStream closeable) {
			used.add(closeable);
			return closeable;
		}

		public BufferedWriter Using(BufferedWriter closeable) {
			used.add(closeable);
			return closeable;
		}

		public OutputStreamWriter Using(OutputStreamWriter closeable) {
			used.add(closeable);
			return closeable;
		}

		public InputStreamReader Using(InputStreamReader closeable) {
			used.add(closeable);
			return closeable;
		}

		public FileOutputStream Using(FileOutputStream closeable) {
			used.add(closeable);
			return closeable;
		}

		public FileInputStream Using(FileInputStream closeable) {
			used.add(closeable);
			return closeable;
		}

		public BufferedReader Using(BufferedReader closeable) {
			used.add(closeable);
			return closeable;
		}

		public InputStream Using(InputStream closeable) {
			used.add(closeable);
			return closeable;
		}

		public InputStream Open(File file) throws IOException {
			// Both the file stream and its buffer are registered. The buffer closes first, and the
			// file stream is still closed even if the buffer's close fails.
			return Using(new BufferedInputStream(Using(new FileInputStream(file))));
		}

		@Override
		public void run() {
			// Only IOException is routed to OnException, which by default shows an error dialog;
			// runtime exceptions propagate to the caller.
			try {
				RunWithException();
			} catch (IOException e) {
				OnException(e);
			}
		}

		public void RunWithException() throws IOException {
			try {
				Task();
			} finally {
				// Runs even when Task throws, so streams are released before the exception leaves.
				// A close that throws is ignored, and the rest are still closed.
				for (int i = used.size() - 1; i >= 0; i--)
					ForceClose(used.get(i));
			}
		}

		public abstract void Task() throws IOException;
	}

	public static abstract class StreamFunction<T> extends StreamTask {
		private T result;

		@Override
		public void Task() throws IOException {
			result = Function();
		}

		/**
		 * Calls RunWithException directly rather than run, so an IOException reaches the caller
		 * instead of the error dialog.
		 */
		public T GetResult() throws IOException {
			RunWithException();
			return result;
		}

		protected abstract T Function() throws IOException;
	}

	// 例外を無視して閉じる
	public static void ForceClose(Closeable closeable) {
		if (closeable != null)
			try {
				closeable.close();
			} catch (IOException e) {
				// do nothing
			}
	}

	public static String ToString(final InputStream is) throws IOException {
		return new StreamFunction<String>() {

			@Override
			protected String Function() throws IOException {

				// The caller's stream is registered as well, so it is closed after reading.
				Using(is);
				InputStreamReader reader = Using(new InputStreamReader(is,
						"UTF-8"));
				BufferedReader bufferedReader = Using(new BufferedReader(reader));
				StringBuilder inputStringBuilder = new StringBuilder();
				for (String line = bufferedReader.readLine(); line != null; line = bufferedReader
						.readLine()) {
					// readLine drops each line terminator, and a '\n' is added after every line,
					// the last included: "a\r\nb" becomes "a\nb\n", and an empty stream gives "".
					inputStringBuilder.append(line);
					inputStringBuilder.append('\n');
				}
				return inputStringBuilder.toString();
			}

		}.GetResult();
	}

	public static String ReadFirstLine(final InputStream is) throws IOException {
		return new StreamFunction<String>() {

			@Override
			protected String Function() throws IOException {

				Using(is);
				InputStreamReader reader = Using(new InputStreamReader(is,
						"UTF-8"));
				BufferedReader bufferedReader = Using(new BufferedReader(reader));
				// Returns null for an empty stream. The rest of the stream is left unread, and the
				// stream is closed.
				return bufferedReader.readLine();
			}

		}.GetResult();
	}
}
